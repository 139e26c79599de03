/*
 * Gson type token that keeps the ArrayList<String> element type for deserialization.
 */
package com.A2B.Travel.fragment

import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class UpComingTripDatesTypeToken : TypeToken<ArrayList<String>>()
