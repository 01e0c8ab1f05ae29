package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's status updates; an update is the status to move to. */
public class MapStatusUpdateFactory {
    public static MapStatus newMapStatus(MapStatus status) {
        return status;
    }
}
