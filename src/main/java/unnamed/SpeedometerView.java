/*
 * Declares the queries a speedometer screen answers on top of BaseView.
 */
package unnamed;

public interface SpeedometerView extends BaseView {

        boolean isSpeedVisible();

        boolean isOrientationLocked();

        boolean isGpsActive();

        BarData getBarData();
    }
