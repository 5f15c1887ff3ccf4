package com.telvozo.pos.printer;

import com.telvozo.pos.forms.DataLogicSystem;

/**
 * The register history's ticket printer set-up: the till's devices and the system data logic
 * that it is made with. The history prints its tickets through {@link PrinterHelper}.
 */
public class TicketParser {

    private final DeviceTicket device;
    private final DataLogicSystem system;

    /**
     * Both are stored as given, with no null check.
     */
    public TicketParser(DeviceTicket device, DataLogicSystem system) {
        this.device = device;
        this.system = system;
    }
}
