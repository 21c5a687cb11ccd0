package com.ixleria.server.web;

import ar.com.fdvs.dj.core.DynamicJasperHelper;
import ar.com.fdvs.dj.core.layout.ClassicLayoutManager;
import ar.com.fdvs.dj.domain.DynamicReport;
import ar.com.fdvs.dj.domain.Style;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.constants.Font;
import ar.com.fdvs.dj.domain.constants.HorizontalAlign;
import ar.com.fdvs.dj.domain.constants.ImageScaleMode;
import ar.com.fdvs.dj.domain.constants.Page;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleXlsReportConfiguration;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.zkoss.zul.Filedownload;

/**
 * Base of the exportable reports ("DynamicJasper" implementation).
 * <p>
 * A subclass gives the columns ({@link #getColumns()}) and the rows ({@link #getData()}, one map a row keyed
 * by column id); this class lays them out with DynamicJasper, fills the report with JasperReports and sends it
 * to the browser as PDF, XLS or XML. The build* methods return the bytes without any ZK execution.
 * <p>
 * The subtitle is a Jasper expression text: a new line is written as "\\n" and a backslash as "\\\\"
 * (see {@link #translateToExportableList(List)}).
 */
public abstract class BaseReport {

    public static final String PDF_CONTENT_TYPE = "application/pdf";
    public static final String XLS_CONTENT_TYPE = "application/vnd.ms-excel";
    public static final String XML_CONTENT_TYPE = "text/xml";

    /**
     * Columns are stretched to the full page width, so these widths act as proportions between the
     * flexible columns and the fixed ones.
     */
    protected static final int COLUMN_WIDTH = 100;
    protected static final int FIXED_COLUMN_WIDTH = 30;
    /**
     * One line's height; the subtitle gets one line for each "\\n" plus one.
     */
    protected static final int SUBTITLE_LINE_HEIGHT = 14;

    static {
        // fonts named by DynamicJasper's styles (Arial) need not be installed: Jasper falls back to the default font
        DefaultJasperReportsContext.getInstance().setProperty("net.sf.jasperreports.awt.ignore.missing.font", "true");
    }

    protected String reportTitle;
    protected String reportSubTitle;
    protected String reportFileName;

    public BaseReport(String reportTitle, String reportSubTitle, String reportFileName) {
        this.reportTitle = reportTitle;
        this.reportSubTitle = reportSubTitle;
        this.reportFileName = reportFileName;
    }

    /**
     * Rows of the report: one map a row, keyed by the column ids of {@link #getColumns()}.
     */
    protected abstract List<LinkedHashMap<String, Object>> getData();

    /**
     * Columns of the report in display order, keyed by column id.
     */
    protected abstract LinkedHashMap<String, ColumnProperties> getColumns();

    /**
     * i18n key of the text shown when the report has no rows.
     */
    protected String getMessageWhenNoData() {
        return "Labels.no-data-to-display";
    }

    public void setReportSubTitle(String reportSubTitle) {
        this.reportSubTitle = reportSubTitle;
    }

    public void generatePDF() throws JRException, IOException {
        // Filedownload needs a running ZK execution; elsewhere use the build* methods.
        Filedownload.save(buildPDF(), PDF_CONTENT_TYPE, reportFileName + ".pdf");
    }

    public void generateXLSReport() throws JRException, IOException {
        Filedownload.save(buildXLS(), XLS_CONTENT_TYPE, reportFileName + ".xls");
    }

    public void generateXMLReport() throws JRException, IOException, TransformerException, ParserConfigurationException {
        Filedownload.save(buildXML(), XML_CONTENT_TYPE, reportFileName + ".xml");
    }

    public byte[] buildPDF() throws JRException {
        // Paginated fill, so the PDF gets page breaks and repeated headers.
        return JasperExportManager.exportReportToPdf(fillReport(false));
    }

    public byte[] buildXLS() throws JRException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JRXlsExporter exporter = new JRXlsExporter();
        // Filled without pagination, so the data runs as one page with a single header and no page
        // breaks.
        exporter.setExporterInput(new SimpleExporterInput(fillReport(true)));
        exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
        SimpleXlsReportConfiguration configuration = new SimpleXlsReportConfiguration();
        // One sheet for the whole report; cells are typed by their content, and the gaps between
        // rows and the white page fill are dropped.
        configuration.setOnePagePerSheet(false);
        configuration.setDetectCellType(true);
        configuration.setRemoveEmptySpaceBetweenRows(true);
        configuration.setWhitePageBackground(false);
        exporter.setConfiguration(configuration);
        exporter.exportReport();
        return out.toByteArray();
    }

    /**
     * The report as XML: title, subtitle and one element a row with one child a text column (image columns are left out).
     */
    public byte[] buildXML() throws ParserConfigurationException, TransformerException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element report = document.createElement("report");
        document.appendChild(report);
        appendTextElement(document, report, "title", reportTitle);
        // The subtitle is Jasper expression text; unescapeJava turns "\\n" into a line break and
        // "\\\\" into one backslash for plain XML text.
        appendTextElement(document, report, "subtitle", StringEscapeUtils.unescapeJava(reportSubTitle));

        Element rows = document.createElement("rows");
        report.appendChild(rows);
        for (Map<String, Object> data : getData()) {
            Element row = document.createElement("row");
            // Column ids become element names, so each must be a valid XML name or createElement
            // throws DOMException.
            for (String columnId : getColumns().keySet()) {
                Object value = data.get(columnId);
                // Image streams have no text form, so their columns are left out of the row.
                if (!(value instanceof InputStream)) {
                    appendTextElement(document, row, columnId, value == null ? "" : value.toString());
                }
            }
            rows.appendChild(row);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(document), new StreamResult(out));
        return out.toByteArray();
    }

    protected JasperPrint fillReport(boolean ignorePagination) throws JRException {
        // Copied because JRMapCollectionDataSource takes a collection of Map<String, ?>, which a
        // List of LinkedHashMap is not.
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>(getData());
        return DynamicJasperHelper.generateJasperPrint(buildDynamicReport(ignorePagination), new ClassicLayoutManager(),
                new JRMapCollectionDataSource(rows), new HashMap<String, Object>());
    }

    protected DynamicReport buildDynamicReport(boolean ignorePagination) {
        Style titleStyle = new Style();
        titleStyle.setFont(Font.ARIAL_BIG_BOLD);
        Style noDataStyle = new Style();
        noDataStyle.setHorizontalAlign(HorizontalAlign.CENTER);

        DynamicReportBuilder builder = new DynamicReportBuilder()
                .setTitle(reportTitle)
                .setTitleStyle(titleStyle)
                .setSubtitle(reportSubTitle)
                .setSubtitleHeight(SUBTITLE_LINE_HEIGHT * (reportSubTitle == null ? 1 : reportSubTitle.split("\\\\n", -1).length))
                .setReportName(reportFileName)
                .setPageSizeAndOrientation(Page.Page_A4_Landscape())
                .setUseFullPageWidth(true)
                .setPrintBackgroundOnOddRows(true)
                .setIgnorePagination(ignorePagination)
                .setWhenNoData(getLabel(getMessageWhenNoData()), noDataStyle);

        for (Map.Entry<String, ColumnProperties> column : getColumns().entrySet()) {
            builder.addColumn(buildColumn(column.getKey(), column.getValue()));
        }
        return builder.build();
    }

    protected ar.com.fdvs.dj.domain.entities.columns.AbstractColumn buildColumn(String columnId, ColumnProperties properties) {
        Style style = new Style();
        style.setHorizontalAlign(properties.getHorizontalAlign());
        // A missing value prints as blank, not as "null".
        style.setBlankWhenNull(true);
        // Long text makes the row taller instead of being cut off.
        style.setStretchWithOverflow(true);

        boolean image = isImageColumn(columnId);
        ColumnBuilder column = ColumnBuilder.getNew()
                .setColumnProperty(columnId, image ? InputStream.class.getName() : String.class.getName())
                .setTitle(getLabel(properties.getI18nKey()))
                .setWidth(properties.isFixedWidth() ? FIXED_COLUMN_WIDTH : COLUMN_WIDTH)
                .setFixedWidth(properties.isFixedWidth())
                .setStyle(style);
        if (image) {
            // Images keep their own size and are not scaled to the cell.
            column.setColumnType(ColumnBuilder.COLUMN_TYPE_IMAGE).setImageScaleMode(ImageScaleMode.NO_RESIZE);
        }
        return column.build();
    }

    /**
     * A column holds images when its first value is an image stream.
     */
    protected boolean isImageColumn(String columnId) {
        for (Map<String, Object> row : getData()) {
            // The first row with a non-null value decides the column type; a column with no values
            // at all is text.
            if (row.get(columnId) != null) {
                return row.get(columnId) instanceof InputStream;
            }
        }
        return false;
    }

    protected String getLabel(String i18nKey) {
        // A null or empty key gives an empty header instead of a label lookup.
        return (i18nKey == null || i18nKey.isEmpty()) ? "" : ELFunctions.getLabel(i18nKey);
    }

    /**
     * Put a valid (not null) value into the row as text and, for the first row, add its column; a null value adds nothing.
     */
    protected void addValidValueToMap(Object value, String columnId, String i18nKey, Map<String, Object> map, boolean firstItem) {
        addValidValueToMap(value, columnId, i18nKey, map, firstItem, false);
    }

    /**
     * Same as {@link #addValidValueToMap(Object, String, String, Map, boolean)}; a centered column when {@code centered}.
     */
    protected void addValidValueToMap(Object value, String columnId, String i18nKey, Map<String, Object> map, boolean firstItem, boolean centered) {
        if (value == null) {
            return;
        }
        // Stored as text to match the String class of the text columns.
        map.put(columnId, value.toString());
        // Columns are added only while filling the first row, so a column whose value is null
        // there never shows, even when later rows have it. getColumns must return the same mutable
        // map each time, or the new column is lost.
        if (firstItem && !getColumns().containsKey(columnId)) {
            ColumnProperties columnProperties = new ColumnProperties(i18nKey);
            if (centered) {
                columnProperties.setHorizontalAlign(HorizontalAlign.CENTER);
            }
            getColumns().put(columnId, columnProperties);
        }
    }

    /**
     * Values made safe for the subtitle expression: backslashes and quotes escaped.
     */
    public static List<String> translateToExportableList(List<String> values) {
        List<String> exportable = new ArrayList<String>();
        for (String value : values) {
            // Backslashes are escaped first, else the ones added before quotes would be doubled:
            // a"b\c becomes a\"b\\c.
            exportable.add(value.replace("\\", "\\\\").replace("\"", "\\\""));
        }
        return exportable;
    }

    protected static void appendTextElement(Document document, Element parent, String name, String text) {
        Element element = document.createElement(name);
        element.setTextContent(text);
        parent.appendChild(element);
    }

    /**
     * Header text (an i18n key), alignment and width of a report column.
     */
    public static class ColumnProperties {
        private String i18nKey;
        /**
         * By default a column is left aligned and shares the page width.
         */
        private HorizontalAlign horizontalAlign = HorizontalAlign.LEFT;
        private boolean fixedWidth = false;

        public ColumnProperties(String i18nKey) {
            this.i18nKey = i18nKey;
        }

        public String getI18nKey() {
            return i18nKey;
        }

        public HorizontalAlign getHorizontalAlign() {
            return horizontalAlign;
        }

        public void setHorizontalAlign(HorizontalAlign horizontalAlign) {
            this.horizontalAlign = horizontalAlign;
        }

        public boolean isFixedWidth() {
            return fixedWidth;
        }

        public void setFixedWidth(boolean fixedWidth) {
            this.fixedWidth = fixedWidth;
        }
    }
}
