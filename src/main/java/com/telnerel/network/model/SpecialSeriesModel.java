package com.telnerel.network.model;

public class SpecialSeriesModel extends SeriesListModel {
}
