/*
 * Seven package-private state constants, including the fail and success outcomes.
 */
package cfg.parser;

enum State {
	waitespdec, waitpop, expectpop, expectret, waitret, fail, success,
}
