#!/usr/bin/env bash
# Backend database for the agent: a MariaDB of its own (Debian package), datadir $INMS_DB_DIR,
# loopback port 3307, lower_case_table_names=1 (the code names tables as tPc and TPC alike).
# Idempotent: installs mariadb-server if missing, starts the server if not running (no systemd),
# creates databases inms and inms2 (a second user database, e.g. for /AlarmTransmit) and user agent/agent,
# loads db/schema.sql into both. --fresh drops inms first.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dir=${INMS_DB_DIR:-/var/lib/inms-mariadb}
sock=$dir/mysqld.sock
export PATH=$PATH:/usr/sbin:/usr/bin
cli() { mariadb --no-defaults -uroot -S "$sock" "$@"; }

if ! command -v mariadbd >/dev/null; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! cli -e 'select 1' >/dev/null 2>&1; then
    if [ ! -d "$dir/data/mysql" ]; then
        mkdir -p "$dir/data"
        chown -R mysql:mysql "$dir"
        mariadb-install-db --no-defaults --user=mysql --datadir="$dir/data" \
            --lower-case-table-names=1 --auth-root-authentication-method=socket >"$dir/install.log" 2>&1
    fi
    chown -R mysql:mysql "$dir"
    setsid mariadbd --no-defaults --user=mysql --datadir="$dir/data" --socket="$sock" --pid-file="$dir/mysqld.pid" \
        --port=3307 --bind-address=127.0.0.1 --lower-case-table-names=1 \
        --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci \
        --log-error="$dir/error.log" >/dev/null 2>&1 &
    for _ in $(seq 60); do cli -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
    cli -e 'select 1' >/dev/null || { echo "MariaDB did not start, see $dir/error.log" >&2; exit 1; }
fi

[ "${1:-}" = --fresh ] && cli -e 'DROP DATABASE IF EXISTS inms'
cli <<'SQL'
CREATE DATABASE IF NOT EXISTS inms CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS inms2 CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'agent'@'localhost' IDENTIFIED BY 'agent';
CREATE USER IF NOT EXISTS 'agent'@'127.0.0.1' IDENTIFIED BY 'agent';
GRANT ALL PRIVILEGES ON inms.* TO 'agent'@'localhost';
GRANT ALL PRIVILEGES ON inms.* TO 'agent'@'127.0.0.1';
GRANT ALL PRIVILEGES ON inms2.* TO 'agent'@'localhost';
GRANT ALL PRIVILEGES ON inms2.* TO 'agent'@'127.0.0.1';
SQL
cli inms <"$here/schema.sql"
cli inms2 <"$here/schema.sql"
echo "MariaDB ready: 127.0.0.1:3307/inms user agent"
