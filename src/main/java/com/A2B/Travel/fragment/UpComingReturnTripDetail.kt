package com.A2B.Travel.fragment

/**
 * The return leg of an upcoming trip, shown in UpComingTripActivity: the same screen as the
 * pending trip's return leg. It reads "upcomingData", and its confirmation sends isallowendtrip
 * back to UpcomingTripDetailFragment (request 901).
 */
class UpComingReturnTripDetail : PendingReturnTripDetail()
