package evredor.app.jiyataxicustomer.Home;

/**
 * <h1>CabCategory</h1>
 * <p>
 * A cab category of the cab list.
 */
public class CabCategory {
}
