package app.config

/** The serving cell a connection was made through (filled by the result mappers). */
class CellTower
