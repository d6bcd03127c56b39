package com.evratix.thinksnsplus.data.source.repository;

/** The circles' requests; the video lists only hand it to their presenter. */
public class BaseCircleRepository {
}
