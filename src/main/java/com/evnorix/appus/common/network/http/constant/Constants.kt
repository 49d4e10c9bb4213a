package com.evnorix.appus.common.network.http.constant

object Constants {
    /**
     * True while the last request started came in the {code, msg, data} envelope. The response
     * converter does not read it: it checks the envelope whenever the response type is ResultBean.
     */
    var IS_UNIFORM = true
}
