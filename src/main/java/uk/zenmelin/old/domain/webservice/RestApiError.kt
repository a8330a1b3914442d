/*
 * A server error that keeps the server's code, with the server's text as the exception message.
 */
package uk.zenmelin.old.domain.webservice

class RestApiError(val code: Int, message: String) : Exception(message)
