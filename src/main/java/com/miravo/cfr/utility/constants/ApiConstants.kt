package com.miravo.cfr.utility.constants

/**
 * Codes 101 and 102 mean different things for each call, so compare a result only against its own
 * call's group.
 */
object ApiConstants{

    /** Result codes from response after invoking REGISTER API call **/
    val USER_REGISTERED_BUT_NOT_VERIEID = 101
    val USER_VERIFICATION_LINK_EXPIRED = 102


    /** Result codes from response after invoking CHECK_EMAIL API call **/
    val CHECK_EMAIL_ALREADY_EXISITS = 101
    val CHECK_EMAIL_DOES_NOT_EXISITS = 102


    /** Default interger of unkown result coming from a response result field. **/
    val UNKNOWN_CODE = -1


}
