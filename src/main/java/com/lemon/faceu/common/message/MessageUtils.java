package com.lemon.faceu.common.message;

/**
 * Questions about stored messages.
 */
public class MessageUtils {

    /**
     * The account the customer-service (feedback) conversation is kept under.
     */
    public static final String CUSTOMER_SERVICE_ID = "customer_service";

    /**
     * Whether the message belongs to the customer-service conversation, whose messages are kept.
     */
    public static boolean isCustomerMessage(ImageMessage message) {
        return CUSTOMER_SERVICE_ID.equals(message.getTalkerId());
    }
}
