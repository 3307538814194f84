package com.telnerel.network.model;

public class UserSeriesModel extends SeriesListModel {
}
