/*
 * Gson model for payment configuration: return code, error message and a data block listing
 * pay-type options and Android products. Unlike the BaseResponse subclasses it declares its own
 * envelope fields and implements Serializable. Each product carries the channel strings it
 * accepts, and supportsWxPay and supportsAliPay scan that list for the matching constant.
 */
package com.lemon.faceu.common.response;

import com.google.gson.annotations.SerializedName;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class PayConfigResponse implements Serializable {

	@SerializedName("ret")
	public int retCode;

	@SerializedName("errmsg")
	public String errMsg;

	@SerializedName("data")
	PayConfigData data;

	/**
	 * Has no SerializedName, so Gson maps it by its field name; setPayChannel lets callers fill it
	 * after parsing.
	 */
	public String payChannel;

	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public int getRetCode() {
		return retCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public PayConfigData getData() {
		return data;
	}

	public class PayConfigData {
		@SerializedName("pay_type")
		List<PayTypeOption> payTypes;

		@SerializedName("android")
		List<PayProduct> androidProducts;

		public List<PayTypeOption> getPayTypes() {
			return payTypes;
		}

		public List<PayProduct> getAndroidProducts() {
			return androidProducts;
		}
	}

	public class PayTypeOption {
		@SerializedName("pd")
		public int payId;

		@SerializedName("pk")
		public String payKey;

		@SerializedName("pv")
		public String payValue;

		public String getPayKey() {
			return payKey;
		}

		public int getPayId() {
			return payId;
		}

		public String getPayValue() {
			return payValue;
		}
	}

	public class PayProduct {
		@SerializedName("pr")
		public String price;

		@SerializedName("st")
		public String state;

		@SerializedName("sp")
		public String spec;

		@SerializedName("pid")
		public int productId;

		@SerializedName("cp")
		public List<String> payChannels;

		public String getPrice() {
			return price;
		}

		public String getState() {
			return state;
		}

		public String getSpec() {
			return spec;
		}

		public int getProductId() {
			return productId;
		}

		public List<String> getPayChannels() {
			return payChannels;
		}

		/**
		 * Returns true at the first channel equal to "wx_pay", and false when StringUtils.isEmpty
		 * reports the list empty or no entry matches. Null entries compare as empty strings. The
		 * outer loop never repeats, since every path returns in its first pass. Example:
		 * ["ali_pay", "wx_pay"] skips the first entry and returns true on the second.
		 */
		public boolean supportsWxPay() {
			boolean bRet = false;
			do {
				if (StringUtils.isEmpty(payChannels))
					return bRet;
				Iterator<String> iterator = payChannels.iterator();
				do {
					if (!iterator.hasNext())
						break;
					if (!StringUtils.nullToEmpty(iterator.next()).equals(WX_PAY_TYPE))
						continue;
					bRet = true;
					return bRet;
				} while (true);
				return bRet;
			} while (true);
		}

		/**
		 * Same scan as supportsWxPay against ALI_PAY_TYPE; e.g. ["wx_pay"] returns false and
		 * ["ali_pay"] returns true.
		 */
		public boolean supportsAliPay() {
			boolean bRet = false;
			do {
				if (StringUtils.isEmpty(payChannels))
					return bRet;
				Iterator<String> iterator = payChannels.iterator();
				do {
					if (!iterator.hasNext())
						break;
					if (!StringUtils.nullToEmpty(iterator.next()).equals(ALI_PAY_TYPE))
						continue;
					bRet = true;
					return bRet;
				} while (true);
				return bRet;
			} while (true);
		}

	}

	/**
	 * Package-private, compared case-sensitively with each entry of a product's payChannels.
	 */
	final static String WX_PAY_TYPE = "wx_pay";
	final static String ALI_PAY_TYPE = "ali_pay";
}
