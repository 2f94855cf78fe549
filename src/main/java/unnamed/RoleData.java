package unnamed;

/**
 * Read-only stat, cost, range, unit and name accessors for one role.
 */
public interface RoleData extends FontConstants {
   int getHp();

   int getAttack();

   int getSpeed();

   int getEnergy();

   int getCost();

   int getRange();

   Enemy2[] getUnits();

   String getName();
}
