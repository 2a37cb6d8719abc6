/*
 * Shared accessors implemented by ClazzBooking, PTClazz and Schedule.
 */
package com.mivolin.fitmax.model;

import java.util.Date;

public interface Clazz {

    String name();
    Date start();
    Date end();
    String trainerName();
    String thumb();

}
