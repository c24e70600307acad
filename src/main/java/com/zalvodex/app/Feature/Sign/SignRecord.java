/*
 * Holds one sign record and derives its display date and time from signDate on demand, caching
 * each result in its own field.
 */
package com.zalvodex.app.Feature.Sign;

import com.zalvodex.app.core.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class SignRecord {
    /**
     * Static, so Lombok's class-level annotations skip it and a single value is shared by all
     * records.
     */
    private static Integer id = 0;
    private String userId = "";
    private String userName = "";
    private Long type;
    private Long signType;
    private String signName;
    private String signDate;
    private String yearToDay;
    private String time;
    private String clientId;
    private String clientName;
    private String location;
    private String signPicture;
    private String remark;
    private Double latitude;
    private Double longitude;
    private Object content;
    private final String DateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
    private List<SignImageItem> imageList = new ArrayList<>();

    /**
     * Parses signDate with DateFormat and reformats it as yyyy/MM/dd, then keeps the result, so a
     * later change to signDate is not reflected unless yearToDay is set back to null. On a parse
     * failure the exception goes to AppUtil.Toast and the field stays null, so the next call tries
     * again.
     */
    public String getYearToDay() {
        try {
            if (yearToDay == null) {
                if (signDate != null) {
                    SimpleDateFormat simple = new SimpleDateFormat(DateFormat, Locale.CHINA);
                    SimpleDateFormat simple1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
                    yearToDay = simple1.format(simple.parse(signDate));
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(null, "SignRecord", e);
        }
        return yearToDay;
    }

    /**
     * Uses the same lazy scheme but keeps only the 24-hour hours and minutes. Lombok's equals,
     * hashCode and toString call these getters, so they can fill both caches.
     */
    public String getTime() {
        try {
            if (time == null) {
                if (signDate != null) {
                    SimpleDateFormat simple = new SimpleDateFormat(DateFormat, Locale.CHINA);
                    SimpleDateFormat simple1 = new SimpleDateFormat("HH:mm", Locale.CHINA);
                    time = simple1.format(simple.parse(signDate));
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(null, "SignRecord", e);
        }
        return time;
    }
}
