package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

import java.util.List;

/**
 * The users' subscriptions to the health check alert e-mails.
 */
public class UserFacade {

    /**
     * @return the user's subscription, null when the service lists none
     */
    public static UserAlertSubscription getUserAlertSubscription(Integer userId) throws RestException {
        // If the service returns several subscriptions, only the first is used.
        List<UserAlertSubscription> subscriptions = new SQLelementsRestClient().getUserAlertSubscription(userId);
        return subscriptions.isEmpty() ? null : subscriptions.get(0);
    }

    /**
     * @return the subscriptions of all users
     */
    public static List<UserAlertSubscription> getUserAlertSubscriptions() throws RestException {
        // A null user id asks for the subscriptions of all users.
        return new SQLelementsRestClient().getUserAlertSubscription(null);
    }

    public static void setUserAlertSubscription(UserAlertSubscription subscription) throws RestException {
        new SQLelementsRestClient().setUserAlertSubscription(subscription);
    }
}
