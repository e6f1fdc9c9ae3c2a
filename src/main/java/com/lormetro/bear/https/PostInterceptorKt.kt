/*
 * Class object PostInterceptor passes first to Logger.ex when logging.
 */
@file:JvmName("PostInterceptorKt")

package com.lormetro.bear.https

internal val POST_INTERCEPTOR_TAG = PostInterceptor::class.java
