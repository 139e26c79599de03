/*
 * Holds LoginBean's full type for Gson when parsing the login reply.
 */
package com.A2B.Travel

import com.A2B.Travel.newModel.LoginBean
import com.google.gson.reflect.TypeToken

class LoginBeanTypeToken : TypeToken<LoginBean>() {
}
