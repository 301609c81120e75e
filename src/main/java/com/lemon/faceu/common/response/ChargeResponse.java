/*
 * Gson model for one page of charge records, carried as the data of a BaseResponse. The page holds
 * its number, the record list and a flag for further pages. Each record maps short JSON keys to a
 * result code, serial, type, two amounts and a timestamp, and its type string is compared with the
 * class constants to tell WeChat from Alipay charges.
 */
package com.lemon.faceu.common.response;

import com.google.gson.annotations.SerializedName;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.List;

public class ChargeResponse extends BaseResponse<ChargeResponse.ChargeRecordPage> {

    public static class ChargeRecordPage {
        @SerializedName("pn")
        int pageNum;

        @SerializedName("rl")
        List<ChargeRecord> records;

        /**
         * Read from the "has_more" key; defaults to false when the key is absent.
         */
        @SerializedName("has_more")
        boolean hasMore;

        public int getPageNum() {
            return pageNum;
        }

        public List<ChargeRecord> getRecords() {
            return records;
        }

        public boolean isHasMore() {
            return hasMore;
        }
    }

    /**
     * Public setters let a record be built in code as well as by Gson.
     */
    public static class ChargeRecord {
        @SerializedName("su")
        public int result;

        @SerializedName("sq")
        public String serial;

        @SerializedName("ex")
        public String type;

        @SerializedName("mo")
        public long value;

        @SerializedName("mc")
        public long money;

        @SerializedName("ut")
        public long timeStamp;

        public void setValue(long value) {
            this.value = value;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
        }

        public void setMoney(long money) {
            this.money = money;
        }

        public String getSerial() {
            return serial;
        }

        public int getResult() {
            return result;
        }

        public String getType() {
            return type;
        }

        public long getValue() {
            return value;
        }

        public long getMoney() {
            return money;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        /**
         * nullToEmpty lets a record with no type return false instead of throwing.
         */
        public boolean isWxCharge() {
            return StringUtils.nullToEmpty(getType()).equals(WX_CHARGE_TYPE);
        }

        /**
         * Same check as isWxCharge, against ALI_CHARGE_TYPE.
         */
        public boolean isAliCharge() {
            return StringUtils.nullToEmpty(getType()).equals(ALI_CHARGE_TYPE);
        }
    }

    /**
     * Result codes; ERROR_INVALID_TOKEN is a separate negative code distinct from both.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 1;

    public static final int ERROR_INVALID_TOKEN = -1000;

    /**
     * Compared exactly and case-sensitively with a record's type.
     */
    public static final String ALI_CHARGE_TYPE = "ali_charge";
    public static final String WX_CHARGE_TYPE = "wx_charge";
}
