package stub.server;

/**
 * The game endpoints of the server stand-in.
 */
class GameEndpoints {
    static void register(StandInServer server) {
        server.on("game/room/gameRule", call -> server.data.tables.get("game_rule"));
    }
}
