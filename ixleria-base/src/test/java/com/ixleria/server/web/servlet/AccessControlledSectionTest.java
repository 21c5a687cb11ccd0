/*
 * Checks that AccessControlledSection maps a page file name to its section and returns null for a
 * page outside any section or for a null URI. It also checks that a newly built User may open the
 * instances section.
 */
package com.ixleria.server.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixleria.core.user.User;

import org.junit.Test;

public class AccessControlledSectionTest {

    @Test
    public void findsTheSectionOfAPageAndLetsUsersIn() {
        assertEquals(AccessControlledSection.INSTANCES, AccessControlledSection.fromURI("instances.zul"));
        assertNull(AccessControlledSection.fromURI("index.zul"));
        assertNull(AccessControlledSection.fromURI(null));
        assertTrue(AccessControlledSection.INSTANCES.userCanAccess(new User()));
    }
}
