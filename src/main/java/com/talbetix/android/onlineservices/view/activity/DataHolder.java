/*
 * Declares a shared store of screen state as get/set pairs. It covers cached lookup lists (states,
 * cities, payment schedules and status, performance headers, titles, bands, setlists) and the
 * performance being entered (work id, titles, band, dates, attendees, performer, venue and venue
 * type). It also covers search criteria and a few flags. Only signatures are declared, so where
 * the values live and how long they last depend on the implementing class; clearData is the
 * declared hook for dropping user data.
 */
package com.talbetix.android.onlineservices.view.activity;

import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.data.model.Option;
import com.talbetix.android.onlineservices.data.model.PaymentSchedule;
import com.talbetix.android.onlineservices.data.model.PaymentStatus;
import com.talbetix.android.onlineservices.data.model.PerformanceDate;
import com.talbetix.android.onlineservices.data.model.PerformanceHeader;
import com.talbetix.android.onlineservices.data.model.Setlist;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.data.model.Venue;

import java.util.List;

public interface DataHolder {

    // STATES OPTIONS
    public List<Option> getCachedStatesOptions();
    public void setCachedStatesOptions(List<Option> states);
    
    // CITIES OPTIONS FOR SPECIFIC STATE
    public List<Option> getCachedCitiesOptions();
    /**
     * Cities and their state code are set by separate calls. A caller reusing cached cities should
     * compare getCachedStateCode with the state it needs.
     */
    public void setCachedCitiesOptions(List<Option> cities);
    
    // STATE CODE CORRESPONDING TO THE CITY OPTION LIST
    public String getCachedStateCode();
    public void setCachedStateCode(String stateCode);
    
    // PAYMENT SCHEDULES
    public List<PaymentSchedule> getCachedPaymentSchedules();
    public void setCachedPaymentSchedules(List<PaymentSchedule> paymentSchedules);
    
    // PERFORMANCE HEADER 
    public List<PerformanceHeader> getCachedPerformanceHeaders();
    public void setCachedPerformanceHeaders(List<PerformanceHeader> performanceHeaders);
    
    // TITLES
    public void setCachedTitles(List<Title> titles);
    /**
     * Titles are kept in three separate lists: general cached titles, the titles of the
     * performance being entered, and setlist titles, each with its own getter and setter.
     */
    public List<Title> getCachedTitles();
    
    //BANDS
    public List<Band> getCachedBands();
    public void setCachedBands(List<Band> bands);
    
    // current work id
    public int getCurrentWorkId();
    public void setCurrentWorkId(int workId);
    
    // performance titles
    public List<Title> getPerformanceTitles();
    public void setPerformanceTitles(List<Title> titles);
    
    // performance band
    public Band getPerformanceBand();
    public void setPerformanceBand(Band band);
    
    // performance start date
    public PerformanceDate getPerformanceStartDate();
    public void setPerformanceStartDate(PerformanceDate startDate);
    
    // performance end date
    public PerformanceDate getPerformanceEndDate();
    public void setPerformanceEndDate(PerformanceDate endDate);
    
    // performance attendees
    public int getPerformanceAttendees();
    public void setPerformanceAttendees(int attendees);
    
    // performer id
    public int getPerformerId();
    public void setPerformerId(int performerId);
    
    // performer band name
    public String getPerformerBandName();
    public void setPerformerBandName(String bandName);
    
    // performance venue
    public Venue getPerformanceVenue();
    public void setPerformanceVenue(Venue venue);
    
    // performance venue type
    public int getPerformanceVenueType();
    public void setPerformanceVenueType(int venueType);
    
    // payment status
    public List<PaymentStatus> getCachedPaymentStatus();
    public void setCachedPaymentStatus(List<PaymentStatus> status);
    
    public boolean getReturnBandList();
    public void setReturnBandList(boolean returnBandList);
    
    // clear user data
    public void clearData();

    //search for performances
    public boolean getAutoPicked();
    public void setAutoPicked(boolean pick);

    public List<Setlist> getCachedSetlists();
    /**
     * The setter is named setCachedSetList while the getter is getCachedSetlists; implementations
     * must use these exact names.
     */
    public void setCachedSetList(List<Setlist> setlists);
    
    /**
     * Checked titles are held as Integer ids, not as Title objects.
     */
    public List<Integer> getCheckedTitleList();
    public void setCheckedTitleList(List<Integer> titleIds);

    public List<Title> getSetlistTitles();
    public void setSetlistTitles(List<Title> titles);

    public String getSearchName();
    public void setSearchName(String name);

    /**
     * The search state and city are held as Option values, while the state code is kept separately
     * as a String through getSearchStateCode.
     */
    public Option getSearchState();
    public void setSearchState(Option state);

    public Option getSearchCity();
    public void setSearchCity(Option city);
    
    public String getSearchStateCode();
    public void setSearchStateCode(String stateCode);
    
    /**
     * The lower-case f in getfaultDescription and setfaultDescription is part of the declared
     * names and must be matched by implementers.
     */
    public String getfaultDescription();
    public void setfaultDescription(String desc);
    
    public boolean getFromBMILive();
    public void setFromBMILive(boolean fromLive);
}
