/*
 * Callback that receives the name and phone number of a picked contact.
 */
package kr.co.obvatec

interface OnContactsPickListener {
    fun onData(name:String, phoneNum:String)
}
