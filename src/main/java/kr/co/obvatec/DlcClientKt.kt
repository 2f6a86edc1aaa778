package kr.co.obvatec

/**
 * Created on first access and then shared by every caller.
 */
val dlcClient: DlcClient by lazy { DlcClient() }
