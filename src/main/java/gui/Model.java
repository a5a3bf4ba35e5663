package gui;

/**
 * Screwdriver models. Parameter 72 stores the ordinal: 1 to 11 work in torque # mode, 12 to 16
 * only in % mode.
 */
public enum Model {
	NONE, PLUTO3, PLUTO6, PLUTO10, PLUTO15, PLUTO20, PLUTO25, PLUTO30, PLUTO35, PLUTO40,
	PLUTO45, PLUTO50, PLUTO15A, PLUTO20A, PLUTO30A, PLUTO45A, PLUTO70A
}
