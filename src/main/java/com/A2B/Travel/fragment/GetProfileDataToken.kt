/*
 * Gson type token that lets profile data be parsed as a LoginBean.
 */
package com.A2B.Travel.fragment

import com.A2B.Travel.newModel.LoginBean
import com.google.gson.reflect.TypeToken

class GetProfileDataToken : TypeToken<LoginBean>()
