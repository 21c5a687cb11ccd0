/*
 * Checks the converters of the computer details dialog against facade objects read from small JSON
 * snippets, so each test sets only the properties a converter reads. Volumes get friendly byte
 * sizes and drive type labels chosen by numeric code. Configurations get CPU speeds and a virtual
 * or physical label, and instances get clustered and active-node values. Null input gives either
 * an empty string or the not-available label, depending on the converter.
 */
package com.ixleria.sqlelements.ui.computerdetails;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.sqlelements.facade.ComputerConfiguration;
import com.ixleria.sqlelements.facade.ComputerInstance;
import com.ixleria.sqlelements.facade.ComputerVolume;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The computer details dialog's converters; no label file on this class path, so a label shows as its key.
 */
public class ComputerDetailsConvertersTest {

    static <T> T read(String json, Class<T> type) throws Exception {
        // Single quotes are turned into double quotes so the JSON can be written without escaping;
        // as a result, no value in it can contain an apostrophe.
        return new ObjectMapper().readValue(json.replace('\'', '"'), type);
    }

    @Test
    public void volumeSizesAreFriendlyBytes() throws Exception {
        ComputerVolume volume = read("{'Capacity':107374182400,'FreeSpace':1536}", ComputerVolume.class);
        // 107374182400 is 100 × 1024³, shown as 100.00 GB, and 1536 is 1.5 × 1024, shown as 1.50
        // KB. Units therefore step by 1024 and the value keeps two decimals.
        assertEquals("100.00 GB", new VolumeCapacityConverter().coerceToUi(volume, null));
        assertEquals("1.50 KB", new VolumeFreeSpaceConverter().coerceToUi(volume, null));
        assertEquals("", new VolumeFreeSpaceConverter().coerceToUi(null, null));
    }

    @Test
    public void cpuSpeedsInMhzOrNotAvailable() throws Exception {
        ComputerSpeedConverter converter = new ComputerSpeedConverter();
        // The speed string is shown as given, followed by the MHz label.
        assertEquals("2100, 2400 Labels.UI.mhz", converter.coerceToUi(read("{'CpuSpeedsMhz':'2100, 2400'}", ComputerConfiguration.class), null));
        // A speed string holding only a space counts as missing.
        assertEquals("Labels.n_a", converter.coerceToUi(read("{'CpuSpeedsMhz':' '}", ComputerConfiguration.class), null));
        assertEquals("Labels.n_a", converter.coerceToUi(null, null));
    }

    @Test
    public void driveTypesByCode() throws Exception {
        List<Object> types = new ArrayList<Object>();
        // Codes 0 to 6 each have their own label; code 7, past the last named type, gives the
        // not-available label.
        for (int code = 0; code <= 7; code++) {
            types.add(new VolumeDriveTypeConverter().coerceToUi(read("{'DriveType':" + code + "}", ComputerVolume.class), null));
        }
        assertEquals(Arrays.asList("Labels.Unknown", "Labels.no-root", "Labels.removable", "Labels.fixed", "Labels.network",
                "Labels.cdrom", "Labels.ram", "Labels.n_a"), types);
    }

    @Test
    public void computerKindsAndClusterNodes() throws Exception {
        ComputerTypeConverter type = new ComputerTypeConverter();
        assertEquals("Labels.virtual", type.coerceToUi(read("{'IsVirtual':true}", ComputerConfiguration.class), null));
        assertEquals("Labels.physical", type.coerceToUi(read("{'IsVirtual':false}", ComputerConfiguration.class), null));
        assertEquals("Labels.n_a", type.coerceToUi(null, null));

        // With both server ids zero, the instance counts as not clustered and its own name stands
        // as the active node. The clustered instance, with ids 4 and 5, shows its active server's
        // name instead.
        ComputerInstance single = read("{'SQLServerName':'SQL1','ActiveServerID':0,'PassiveServerID':0}", ComputerInstance.class);
        ComputerInstance clustered = read("{'SQLServerName':'SQL2','ActiveServerID':4,'ActiveServerName':'NODE4','PassiveServerID':5}",
                ComputerInstance.class);
        assertEquals("Labels.UI.no", new ComputerInstanceClusteredConverter().coerceToUi(single, null));
        assertEquals("Labels.UI.yes", new ComputerInstanceClusteredConverter().coerceToUi(clustered, null));
        assertEquals("SQL1", new ComputerInstanceActiveNodeConverter().coerceToUi(single, null));
        assertEquals("NODE4", new ComputerInstanceActiveNodeConverter().coerceToUi(clustered, null));
    }
}
