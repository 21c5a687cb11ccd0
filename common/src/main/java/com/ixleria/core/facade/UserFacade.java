package com.ixleria.core.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.core.rest.CoreRestClient;
import com.ixleria.core.user.ApplicationUser;
import com.ixleria.core.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The console's users, kept by the core services.
 */
public class UserFacade {

    /**
     * Signs a user in: the core services check the user name and password.
     * @return the user, or null when the core services refuse the name or the password
     */
    public static User authenticate(String username, String password) throws RestException {
        // CoreRestClient turns the 404 that refuses the credentials into null; any other failure
        // throws.
        return new CoreRestClient().authenticate(username, password);
    }

    public static List<User> getUsers() throws RestException {
        return new CoreRestClient().getUsers();
    }

    public static ApplicationUser createUser(User user, int applicationId, String[] roles) throws RestException {
        // The user is wrapped with the application id and roles; the object returned is the one
        // the service sends back.
        return new CoreRestClient().createUser(new ApplicationUser(user, applicationId, roles));
    }

    public static void updateUser(User user) throws RestException {
        new CoreRestClient().updateUser(user);
    }

    /**
     * The ids go in one request, and an empty list still makes the call.
     */
    public static void deleteUsers(List<User> users) throws RestException {
        List<Integer> ids = new ArrayList<Integer>();
        for (User user : users) {
            ids.add(user.getId());
        }
        new CoreRestClient().deleteUsers(ids);
    }
}
