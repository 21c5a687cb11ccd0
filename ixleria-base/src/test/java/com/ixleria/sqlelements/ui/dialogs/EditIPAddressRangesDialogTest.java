/*
 * Drives EditIPAddressRangesDialog's validate method directly, wiring plain ZK text boxes and a
 * combo box into its fields instead of loading a page. Each refused case must throw
 * WrongValueException carrying the exact field at fault, so the tests also fix which field each
 * error is attached to. Accepted cases simply call validate and pass if nothing is thrown.
 */
package com.ixleria.sqlelements.ui.dialogs;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ixleria.sqlelements.facade.InstanceCredentials.AccountType;

import org.junit.Before;
import org.junit.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Textbox;

public class EditIPAddressRangesDialogTest {

    private EditIPAddressRangesDialog dialog;

    @Before
    public void setUp() {
        dialog = new EditIPAddressRangesDialog();
        dialog.startIPAddressTextbox = new Textbox();
        dialog.endIPAddressTextbox = new Textbox();
        dialog.loginUsernameWMITextBox = new Textbox();
        dialog.passwordWMITextBox = new Textbox();
        dialog.accountTypeCombobox = new Combobox();
        // Each test starts with the service account selected, under which the empty credential
        // boxes are not refused.
        selectAccountType(AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT);
    }

    @Test
    public void refusesEmptyOrMalformedAddresses() {
        assertRefused("", "10.0.0.9", dialog.startIPAddressTextbox);
        // An end address of a single space counts as empty.
        assertRefused("10.0.0.1", " ", dialog.endIPAddressTextbox);
        // An octet of 256 is out of range, and a three-part address or a host name is not accepted
        // as an address.
        assertRefused("10.0.0.256", "10.0.0.9", dialog.startIPAddressTextbox);
        assertRefused("10.0.0.1", "10.0.9", dialog.endIPAddressTextbox);
        assertRefused("10.0.0.1", "host.example.com", dialog.endIPAddressTextbox);
    }

    @Test
    public void refusesARangeThatEndsBeforeItStarts() {
        assertRefused("10.0.1.0", "10.0.0.255", dialog.endIPAddressTextbox);
        assertRefused("192.168.0.20", "192.168.0.3", dialog.endIPAddressTextbox);

        // A range that rises across an octet boundary passes.
        setRange("10.0.0.255", "10.0.1.0");
        dialog.validate();
        // A start address with surrounding spaces is accepted, and equal start and end addresses
        // form a valid range.
        setRange(" 192.168.0.3 ", "192.168.0.3");
        dialog.validate();
    }

    @Test
    public void aWindowsAccountNeedsAUserNameAndAPassword() {
        // With a Windows account selected, the user name is refused first while empty, then the
        // password once a user name is given.
        selectAccountType(AccountType.WINDOWS_USER_ACCOUNT);
        assertRefused("10.0.0.1", "10.0.0.9", dialog.loginUsernameWMITextBox);

        dialog.loginUsernameWMITextBox.setValue("CORP\\scanner");
        assertRefused("10.0.0.1", "10.0.0.9", dialog.passwordWMITextBox);

        dialog.passwordWMITextBox.setValue("secret");
        dialog.validate();
    }

    private void selectAccountType(AccountType type) {
        // The account type is carried in the item's value; the label is just the enum name.
        Comboitem item = new Comboitem(type.name());
        item.setValue(type);
        dialog.accountTypeCombobox.appendChild(item);
        dialog.accountTypeCombobox.setSelectedItem(item);
    }

    private void setRange(String start, String end) {
        dialog.startIPAddressTextbox.setValue(start);
        dialog.endIPAddressTextbox.setValue(end);
    }

    /**
     * The field is matched by identity with assertSame against the component carried by the
     * exception.
     */
    private void assertRefused(String start, String end, Component expectedField) {
        setRange(start, end);
        try {
            dialog.validate();
            fail("accepted " + start + " - " + end);
        } catch (WrongValueException e) {
            assertSame(expectedField, e.getComponent());
        }
    }
}
