// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.chart;

/** Marker drawn at each point of a line series. */
public enum PointStyle { TRIANGLE }
