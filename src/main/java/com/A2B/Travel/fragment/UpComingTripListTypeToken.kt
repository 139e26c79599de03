/*
 * Gson type token that keeps the ArrayList<getUpcomingTripBean> type for deserialization.
 */
package com.A2B.Travel.fragment

import com.A2B.Travel.newModel.getUpcomingTripBean
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class UpComingTripListTypeToken : TypeToken<ArrayList<getUpcomingTripBean>>()
