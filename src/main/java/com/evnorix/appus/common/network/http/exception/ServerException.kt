package com.evnorix.appus.common.network.http.exception

/*****
 * @des 服务器异常
 */
class ServerException(override var message: String, var errorCode: Int) : RuntimeException(message) {


}
