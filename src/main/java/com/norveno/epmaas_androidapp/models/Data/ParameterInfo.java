/*
 * A measured parameter's name and fullform, plus a nested Range holding a double min and max.
 * There are getters only, and getRange is null unless a range was filled in.
 */
package com.norveno.epmaas_androidapp.models.Data;

public class ParameterInfo extends BaseDataModel {

    private String name;
    private String fullform;
    private Range range;

    public String getName() {
        return name;
    }

    public String getFullform() {
        return fullform;
    }

    public Range getRange() {
        return range;
    }

    public static class Range {
        private double min;
        private double max;

        public double getMin() {
            return min;
        }

        public double getMax() {
            return max;
        }
    }
}
