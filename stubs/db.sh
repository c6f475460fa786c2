#!/usr/bin/env bash
# Installs MariaDB (Debian's package) if missing, starts it if it is not running, creates the
# base named in 001_fwa's settings (or the one given as first argument) and its user, loads the
# schema, then any further SQL files given (demo data, with @encryptionkey set from the settings). Running it twice is harmless.
# Usage: bash stubs/db.sh [base] [file.sql ...]
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
settings="$root/001_fwa/src/main/resources/fwa.properties"
setting() { grep -E "^$1=" "$settings" | head -1 | cut -d= -f2-; }
base="${1:-}"; base="${base:-$(setting db.name)}"; shift || true
user="$(setting db.user)"; password="$(setting db.password)"

if ! command -v mysqld >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mysqladmin ping >/dev/null 2>&1; then
    service mariadb start >/dev/null 2>&1 || (mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld && (mysqld_safe --user=mysql >/dev/null 2>&1 &))
    for _ in $(seq 1 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`$base\` CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
CREATE USER IF NOT EXISTS '$user'@'127.0.0.1' IDENTIFIED BY '$password';
GRANT ALL PRIVILEGES ON \`$base\`.* TO '$user'@'localhost';
GRANT ALL PRIVILEGES ON \`$base\`.* TO '$user'@'127.0.0.1';
SQL
mysql -uroot "$base" < "$root/001_fwa/src/main/sql/schema.sql"
for sql in "$@"; do
    { echo "SET @encryptionkey = '$(setting encryptionkey)';"; cat "$sql"; } | mysql -uroot "$base"
done
echo "MariaDB : base $base prête"
