// Stand-in for the core SDK's request interceptor type; the stand-in core registers none.
package com.moengage.core.internal.rest.interceptor

interface InterceptorRequestHandler
