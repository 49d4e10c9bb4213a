package com.evnorix.appus.base

/**
 * An RxBus event: subscribers pick the action by tag and cast t to the payload that tag carries.
 */
class MessageEvent(val tag: Int, val t: Any?)
