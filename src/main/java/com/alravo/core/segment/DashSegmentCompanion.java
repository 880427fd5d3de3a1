package com.alravo.core.segment;

/** DashSegment's companion; its default content type is DashSegment's static field. */
public final class DashSegmentCompanion {
}
