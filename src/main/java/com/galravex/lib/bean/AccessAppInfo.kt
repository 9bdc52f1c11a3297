package com.galravex.lib.bean

/**
 * 接入APP信息
 */
class AccessAppInfo
