/*
 * Holds an authorization code together with its access and refresh tokens.
 */
package kr.co.obvatec

class AuthData(
    val code: String,
    val token: String,
    val refreshToken: String
)
