package com.evratix.thinksnsplus.data.source.repository;

/** The comments' requests; the video lists only hand it to their presenter. */
public class CommentRepository {
}
