/*
 * Checks AddInstanceWizard's validation methods without a running page. The anonymous subclass
 * fills each component the wizard uses with a new bare ZK component, and each test sets values on
 * them directly. JUnit builds a new test object for each test method, so every test starts with
 * empty text boxes.
 */
package com.ixleria.sqlelements.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.InstanceCredentials.AccountType;

import java.util.Collections;

import org.junit.Test;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.WrongValuesException;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Div;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;

/**
 * The wizard's rules for the names it is given and for the accounts of each type (without a service,
 * the wizard only logs that it found no owners, locations or tags).
 */
public class AddInstanceWizardTest {

    /**
     * The subclass only fills in the wizard's component fields. Each remaining field stays as the
     * test sets it.
     */
    private final AddInstanceWizard wizard = new AddInstanceWizard() {
        private static final long serialVersionUID = 1L;
        {
            prevButton = new Button();
            nextButton = new Button();
            step1Tips = new Div();
            step1Content = new Div();
            step1Item = new Vlayout();
            step2Tips = new Div();
            step2Content = new Div();
            step2Item = new Vlayout();
            step4Content = new Div();
            instanceNameTextbox = new Textbox();
            loginUsernameSQLTextBox = new Textbox();
            passwordSQLTextBox = new Textbox();
            loginUsernameWMITextBox = new Textbox();
            passwordWMITextBox = new Textbox();
        }
    };

    @Test
    public void refusesNoNamesOrTooManyAndSanitizesTheList() {
        assertNamesRefused(" ", "Labels.instance-name-cannot-be-empty");
        // A list made only of separators and blanks counts as empty.
        assertNamesRefused(" ; ;;", "Labels.instance-name-cannot-be-empty");
        // 101 names joined by semicolons give the too-many message. Duplicates don't lower the
        // count before this check.
        assertNamesRefused(String.join(";", Collections.nCopies(101, "SQL")), "Labels.instances-allowed");

        wizard.instanceNameTextbox.setValue(" SQL PROD01 ;sqlprod01;;SQLDEV01\\QA;  sqlDev01\\qa ;WEB01");
        wizard.validateInstanceName();
        // Traced: inner spaces are removed ("SQL PROD01" to SQLPROD01), names are upper-cased,
        // empty entries are dropped, and a later name equal to an earlier one ignoring case is
        // dropped. Every kept name ends with ";".
        assertEquals("SQLPROD01;SQLDEV01\\QA;WEB01;", wizard.instanceNameTextbox.getValue());
    }

    @Test
    public void eachAccountTypeAsksForWhatItNeeds() {
        wizard.accountTypeSQLCombobox = combobox(AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT);
        wizard.accountTypeWMICombobox = combobox(AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT);
        // With the service account on both sides, no field is needed and the call returns without
        // an exception.
        wizard.validateSQLAndWMICredentials();

        wizard.accountTypeSQLCombobox = combobox(AccountType.WINDOWS_USER_ACCOUNT);
        // Both missing fields are reported together in one WrongValuesException, user name before
        // password.
        assertAccountsRefused("Labels.user-name-can-not-be-empty", "Labels.UI.password-can-not-be-empty");
        wizard.accountTypeSQLCombobox = combobox(AccountType.SQL_SERVER_USER_ACCOUNT);
        assertAccountsRefused("Labels.login-name-can-not-be-empty", "Labels.UI.password-can-not-be-empty");
        wizard.loginUsernameSQLTextBox.setValue("sa");
        wizard.passwordSQLTextBox.setValue("secret");
        // The SQL fields keep these values for the rest of the test, so later failures can only
        // come from the WMI side.
        wizard.validateSQLAndWMICredentials();

        wizard.accountTypeWMICombobox = combobox(AccountType.WINDOWS_USER_ACCOUNT);
        wizard.passwordWMITextBox.setValue("secret");
        // The WMI password is set, so only its user name is reported.
        assertAccountsRefused("Labels.user-name-can-not-be-empty");
        wizard.loginUsernameWMITextBox.setValue("CORP\\dba");
        wizard.validateSQLAndWMICredentials();
    }

    private void assertNamesRefused(String names, String messageKey) {
        wizard.instanceNameTextbox.setValue(names);
        try {
            wizard.validateInstanceName();
            fail("accepted " + names);
        } catch (WrongValueException e) {
            // The message is compared with the resolved text for the key, and the exception must
            // point at the name text box.
            assertEquals(ELFunctions.getMessage(messageKey), e.getMessage());
            assertSame(wizard.instanceNameTextbox, e.getComponent());
        }
    }

    private void assertAccountsRefused(String... messageKeys) {
        try {
            wizard.validateSQLAndWMICredentials();
            fail("accepted the accounts");
        } catch (WrongValuesException e) {
            // The count and the order of the messages must both match the given keys.
            assertEquals(messageKeys.length, e.getWrongValueExceptions().length);
            for (int i = 0; i < messageKeys.length; i++) {
                assertEquals(ELFunctions.getMessage(messageKeys[i]), e.getWrongValueExceptions()[i].getMessage());
            }
        }
    }

    /**
     * Builds a combobox whose only item is selected and carries the AccountType as its value.
     */
    private static Combobox combobox(AccountType type) {
        Combobox combobox = new Combobox();
        Comboitem item = new Comboitem(type.name());
        item.setValue(type);
        combobox.appendChild(item);
        combobox.setSelectedItem(item);
        return combobox;
    }
}
