/*
 * Describes one media file of a channel by its URL, file name and a creation timestamp stored as a
 * 14-character string. getCreationTimeStampAsCalendar turns that string into a Calendar. When the
 * string is missing, the wrong length or not numeric, it falls back to a calendar whose year is
 * set to 2050.
 */
package com.lannezo.mobidines.components.vo.base;

import java.util.Calendar;

/**
 * Value Object representing a media file for a channel.
 *
 */
public class MediaFileVo 
{
    private String url = "";
    private String fileName = "";
    private String creationTimeStamp = "";
    
    public MediaFileVo()
    {
    }
    
    public MediaFileVo(String url, String fileName, String creationTimeStamp) 
    {
        this.url = url;
        this.fileName = fileName;
        this.creationTimeStamp = creationTimeStamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCreationTimeStamp() {
        return creationTimeStamp;
    }

    public void setCreationTimeStamp(String creationTimeStamp) {
        this.creationTimeStamp = creationTimeStamp;
    }
    
    public Calendar getCreationTimeStampAsCalendar() {
        
        // Starts from the current time, so any field that is not set below (milliseconds, and on
        // the fallback path everything except the year) keeps its value from now.
        Calendar cal = Calendar.getInstance();
        
        // Only exactly 14 characters are parsed. For example, 12 or 15 characters go straight to
        // the fallback, as do null and empty.
        if ( this.creationTimeStamp == null || this.creationTimeStamp.equals("") || this.creationTimeStamp.length() != 14 ) {
            cal.set(Calendar.YEAR, 2050);
        } else {
            try {
                // The fixed positions are read as year (0-3), month (4-5), day (6-7), hour (8-9),
                // minute (10-11) and second (12-13).
                int year = Integer.parseInt(this.creationTimeStamp.substring(0, 4));
                int month = Integer.parseInt(this.creationTimeStamp.substring(4, 6));
                int day = Integer.parseInt(this.creationTimeStamp.substring(6, 8));
                
                int hour = Integer.parseInt(this.creationTimeStamp.substring(8, 10));
                int min = Integer.parseInt(this.creationTimeStamp.substring(10, 12));
                int sec = Integer.parseInt(this.creationTimeStamp.substring(12, 14));
                
                cal.set(Calendar.YEAR, year);
                // Calendar months count from zero, so a parsed month of 1 is stored as 0. Because
                // the calendar is lenient by default, out-of-range values such as month 13 roll
                // over into the next year instead of failing.
                cal.set(Calendar.MONTH, month - 1);
                cal.set(Calendar.DAY_OF_MONTH, day);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, min);
                cal.set(Calendar.SECOND, sec);
                
            } catch (Exception e) {
                // A non-digit in any slice makes parseInt throw. The catch then sets only the
                // year, over whatever fields were already set before the failure.
                cal.set(Calendar.YEAR, 2050);
            }    
        }
        
        
        
        return cal;
    }
}
