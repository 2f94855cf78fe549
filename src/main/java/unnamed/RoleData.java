package unnamed;

/**
 * Position, size and centre in pixels, the units it fights and the name of one unit or escort.
 */
public interface RoleData extends FontConstants {
   int getX();

   int getY();

   int getWidth();

   int getHeight();

   int getCenterX();

   int getCenterY();

   Enemy2[] getUnits();

   String getName();
}
