#!/usr/bin/env bash
# Installs (where missing) and starts the MariaDB and Redis servers that the tests and the example
# use, on loopback and on ports of their own, with their data under a scratch folder. A second run
# finds them running and reuses them.
set -e
DIR="${PERSISTENCE_SERVICES_DIR:-/tmp/persistence-services}"
MARIADB_PORT="${MARIADB_PORT:-13306}"
REDIS_PORT="${REDIS_PORT:-16379}"
SOCKET="$DIR/mariadb.sock"

if ! command -v mariadbd >/dev/null || ! command -v redis-server >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server redis-server
fi
mkdir -p "$DIR"

if ! redis-cli -h 127.0.0.1 -p "$REDIS_PORT" ping >/dev/null 2>&1; then
  mkdir -p "$DIR/redis"
  redis-server --bind 127.0.0.1 --port "$REDIS_PORT" --dir "$DIR/redis" --save "" --appendonly no \
    --daemonize yes --logfile "$DIR/redis.log"
fi

if ! mariadb-admin --socket="$SOCKET" -uroot ping >/dev/null 2>&1; then
  if [ ! -d "$DIR/mariadb/mysql" ]; then
    mariadb-install-db --user=root --datadir="$DIR/mariadb" --auth-root-authentication-method=socket >"$DIR/install.log"
  fi
  setsid mariadbd --user=root --datadir="$DIR/mariadb" --socket="$SOCKET" --port="$MARIADB_PORT" \
    --bind-address=127.0.0.1 --pid-file="$DIR/mariadb.pid" --log-error="$DIR/mariadb.log" </dev/null >/dev/null 2>&1 &
  for _ in $(seq 60); do
    mariadb-admin --socket="$SOCKET" -uroot ping >/dev/null 2>&1 && break
    sleep 1
  done
fi

mariadb --socket="$SOCKET" -uroot <<SQL
CREATE DATABASE IF NOT EXISTS persistence;
CREATE USER IF NOT EXISTS 'persistence'@'127.0.0.1' IDENTIFIED BY 'persistence';
GRANT ALL ON persistence.* TO 'persistence'@'127.0.0.1';
SQL
redis-cli -h 127.0.0.1 -p "$REDIS_PORT" ping >/dev/null
echo "MariaDB on 127.0.0.1:$MARIADB_PORT, Redis on 127.0.0.1:$REDIS_PORT, data under $DIR"
