package android.os;

/**
 * Stand-in for the maker's hidden platform class android.os.BuildExt, the ROM's build flags that
 * the app reads by reflection. This host is no shop demonstration unit.
 */
public class BuildExt {
    public static final boolean IS_SHOPDEMO = false;
}
