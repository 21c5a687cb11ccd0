/*
 * Shows a modal dialog of one computer's details. After the page is composed, it reads the
 * computer id from the arguments of the current execution and fetches a ComputerDetails through
 * ComputerDetailsFacade. It fills two labels directly and registers four named beans with an
 * AnnotateDataBinder. The drive list is sorted by upper-cased drive letter before binding, while
 * the instance list keeps the facade's order. Any failure while loading is logged and shown in an
 * error box, and the dialog then detaches itself, as it also does when the close button is
 * clicked.
 */
package com.ixleria.sqlelements.ui.computerdetails;

import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.ComputerDetails;
import com.ixleria.sqlelements.facade.ComputerDetailsFacade;
import com.ixleria.sqlelements.facade.ComputerInstance;
import com.ixleria.sqlelements.facade.ComputerVolume;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

import util.NonLocalizedByteSizeFormatter;

public class ComputerDetailsDialog extends
    ModalDialogTemplate
{
  static final long serialVersionUID = 1L;

  public static final String ZUL_URL = "/computerDetails/computerDetailsDialog.zul";

  protected static final Logger logger = LoggerFactory
      .getLogger(ComputerDetailsDialog.class);

  // Arguments passed in from parent
  public static final String COMPUTER = "computerId";
  /**
   * Stays 0 when the argument map has no "computerId" entry, and that 0 is then passed to the
   * facade unchanged.
   */
  protected int computerId;

  // UI controls
  @Wire
  protected Label NICs;
  @Wire
  protected Label labelPhysicalMemory;
  @Wire
  protected Button closeButton;
  protected AnnotateDataBinder dataBinder;
  /**
   * These start as empty models; doAfterCompose replaces both with models over the facade's lists
   * before they are bound.
   */
  public ListModelList<ComputerVolume> driveModel = new BindingListModelList<ComputerVolume>(
      new ArrayList<ComputerVolume>(), false);
  public ListModelList<ComputerInstance> instanceModel = new BindingListModelList<ComputerInstance>(
      new ArrayList<ComputerInstance>(), false);

  // Sort by the drive letter using Upper-case
  protected static final Comparator<ComputerVolume> COMPUTER_VOLUME_COMPARATOR = new Comparator<ComputerVolume>()
  {
    @Override
    public int compare(ComputerVolume o1, ComputerVolume o2)
    {
      // Upper-casing makes the order ignore case, so "d", "C", "e" sort as C, d, e;
      // StringUtils.upperCase keeps null as null, and CompareToBuilder orders a null letter before
      // any non-null one.
      return new CompareToBuilder()
          .append(StringUtils.upperCase(o1.getDriveLetter()),
              StringUtils.upperCase(o2.getDriveLetter()))
          .toComparison();
    }
  };

  @Override
  public void doAfterCompose(Window c) throws Exception
  {
    // The superclass setup runs first, before any of the annotated controls below are read.
    super.doAfterCompose(c);

    try
    {
      ComputerDetails computerDetails = null;

      // Get the arguments passed in
      @SuppressWarnings("unchecked")
      HashMap<String, Object> args = (HashMap<String, Object>) Executions
          .getCurrent().getArg();

      // Without the key, computerId keeps its current value; the cast expects an Integer, and any
      // other type throws into the outer catch.
      if (args.containsKey(COMPUTER))
      {
        this.computerId = (Integer) args.get(COMPUTER);
      }

      // A facade failure is handled here so that the dialog closes and returns before
      // computerDetails, still null, is dereferenced below.
      try
      {
        // Get associated details for this computer
        computerDetails = ComputerDetailsFacade
            .getComputerDetails(this.computerId);
      }
      catch (Exception exception)
      {
        logger.error(exception, "Messages.exception-occurred-getting-computer-details");
        WebUtil.showErrorBox(exception, "Messages.exception-occurred-getting-computer-details");
        // Close the dialog
        getSelf().detach();
        return;
      }

      // Populate the Network Adapter count
      int networkAdapterCount = computerDetails.getNetworkAdapterCount();
      this.NICs.setValue(Integer.toString(networkAdapterCount));

      // Populate the total memory for this machine
      this.labelPhysicalMemory.setValue(NonLocalizedByteSizeFormatter
          .getFriendlyString(computerDetails.getComputerConfiguration()
              .getTotalPhysicalMemory()));

      // Populate the list of drives.
      List<ComputerVolume> volumeList = computerDetails.getComputerVolumes();
      // Sorted ascending (the true flag) with the drive-letter comparator; the instance model
      // built next is left unsorted.
      this.driveModel = new BindingListModelList<ComputerVolume>(volumeList,
          false);
      this.driveModel.sort(COMPUTER_VOLUME_COMPARATOR, true);

      // Populate the list of SQL instances
      List<ComputerInstance> instanceList =
          computerDetails.getComputerInstances();
      this.instanceModel = new BindingListModelList<ComputerInstance>(
          instanceList, false);

      // Bind the data
      this.dataBinder = new AnnotateDataBinder(c);
      this.dataBinder.bindBean("computer", computerDetails.getComputer());
      this.dataBinder.bindBean("configuration",
          computerDetails.getComputerConfiguration());
      this.dataBinder.bindBean("driveModel", this.driveModel);
      this.dataBinder.bindBean("instanceModel", this.instanceModel);
      this.dataBinder.loadAll();
      // Initial keyboard focus goes to Close, and only after a successful load.
      this.closeButton.setFocus(true);

    }
    catch (Exception ex)
    {
      // Anything thrown outside the facade call lands here, such as a null argument map or a null
      // configuration inside computerDetails, and the dialog closes the same way.
      logger.error(ex, "Messages.exception-occurred-getting-computer-details");
      WebUtil.showErrorBox(ex, "Messages.exception-occurred-getting-computer-details");
      getSelf().detach();
    }

  }

  /**
   * ZK calls this on a click of the component with id closeButton; it only detaches the dialog and
   * passes no result back.
   */
  @Listen("onClick = button#closeButton")
  public void closeButtonEventHandler()
  {
    getSelf().detach();
  }
}
