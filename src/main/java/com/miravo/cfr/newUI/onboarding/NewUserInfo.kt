/*
 * Holds what a new user enters over two sign-up steps and turns the birth date fields into text.
 * Day, month and year are kept as separate strings, with month as a full English month name. The
 * two step checks read these fields, and isComplete needs both to pass.
 */
package com.miravo.cfr.newUI.onboarding

data class NewUserInfo(
    var email: String = "",
    var password: String = "",
    var day: String = "",
    var month: String = "",
    var year: String = "",
    var gender: String = "",
    var isTermsAccepted: Boolean = false,
    var location: String = "",
    var latitude: String? = null,
    var longitude: String? = null,
    var zipCode: String? = null,
    var countryCode: String? = null
) {
    
    /**
     * Matching is exact and case-sensitive, so "March" gives 3, while "march" or "Mar" is not
     * found and gives 0.
     */
    private fun getMonthNumber(monthName: String): Int {
        val months = listOf(
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"
        )
        return months.indexOf(monthName) + 1
    }
    
    /**
     * Day and year are copied as they are, so day "05", month "March" and year "1990" give
     * "3/05/1990".
     */
    fun getFormattedDateOfBirth(): String {
        return if (day.isNotEmpty() && month.isNotEmpty() && year.isNotEmpty()) {
            val monthNum = getMonthNumber(month)
            "$monthNum/$day/$year"
        } else ""
    }
    
    /**
     * A day or year that isn't an integer throws and returns "". Only 1, 21, 31, 2, 22, 3 and 23
     * get their own suffix, so day "22" in June 1990 gives "June 22nd, 1990", and days 11 to 13
     * take "th".
     */
    fun getDisplayDateOfBirth(): String {
        return try {
            if (day.isNotEmpty() && month.isNotEmpty() && year.isNotEmpty()) {
                val dayInt = day.toInt()
                val yearInt = year.toInt()
                val suffix = when {
                    dayInt == 1 || dayInt == 21 || dayInt == 31 -> "st"
                    dayInt == 2 || dayInt == 22 -> "nd"
                    dayInt == 3 || dayInt == 23 -> "rd"
                    else -> "th"
                }
                "$month $dayInt$suffix, $yearInt"
            } else ""
        } catch (e: Exception) {
            ""
        }
    }
    
    fun isStep1Complete(): Boolean {
        return email.isNotEmpty() && password.isNotEmpty() && password.length >= 8
    }
    
    /**
     * Gender and location are not needed for this step.
     */
    fun isStep2Complete(): Boolean {
        return day.isNotEmpty() && month.isNotEmpty() && year.isNotEmpty() && isTermsAccepted
    }
    
    fun isComplete(): Boolean {
        return isStep1Complete() && isStep2Complete()
    }
    
    fun clear() {
        email = ""
        password = ""
        day = ""
        month = ""
        year = ""
        gender = ""
        isTermsAccepted = false
        location = "80031"
        latitude = null
        longitude = null
        zipCode = null
        countryCode = null
    }
}
