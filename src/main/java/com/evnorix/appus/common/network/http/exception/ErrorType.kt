/*
 * Holds numeric result codes: SUCCESS is 0 and the error codes count up from UNKNOWN, so
 * PARSE_ERROR is 7001, NETWORD_ERROR 7002 and HTTP_ERROR 7003.
 */
package com.evnorix.appus.common.network.http.exception

/**
 * 描述信息：异常类型
 */
interface ErrorType {

    companion object {

        /**
         * 数据成功
         */
        val SUCCESS = 0
        /**
         * 未知错误
         */
        val UNKNOWN = 7000
        /**
         * 解析错误
         */
        val PARSE_ERROR = UNKNOWN + 1
        /**
         * 网络错误
         */
        val NETWORD_ERROR = PARSE_ERROR + 1
        /**
         * 协议出错
         */
        val HTTP_ERROR = NETWORD_ERROR + 1

    }


}
