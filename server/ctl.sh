#!/usr/bin/env bash
# The app's backend: Parse Server (npm) on a private PostgreSQL + PostGIS data dir, all on 127.0.0.1.
#   bash server/ctl.sh start          install what is missing, start PostgreSQL and Parse Server, wait for health
#   bash server/ctl.sh stop           stop what start started, by its process ids
#   bash server/ctl.sh test           start, build and run all tests, stop
#   bash server/ctl.sh run LAT LON    start if not running, then launch MainActivity with a GPS fix at LAT LON
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
state=${RADAR_BACKEND_DIR:-/tmp/radar-backend}
pgbin=/usr/lib/postgresql/15/bin
pgport=5433
health=http://127.0.0.1:1337/parse/health

as_postgres() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

sql() {
  psql -q -h 127.0.0.1 -p $pgport -U postgres -v ON_ERROR_STOP=1 "$@"
}

install() {
  local missing=()
  for package in aapt android-framework-res postgresql-15 postgresql-15-postgis-3; do
    dpkg -s "$package" >/dev/null 2>&1 || missing+=("$package")
  done
  if [ ${#missing[@]} -gt 0 ]; then
    local sudo=; [ "$(id -u)" = 0 ] || sudo=sudo
    $sudo apt-get update -qq && $sudo env DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}"
  fi
  [ -x "$here/node_modules/.bin/parse-server" ] || (cd "$here" && npm ci --no-audit --no-fund)
}

start() {
  curl -sf $health >/dev/null 2>&1 && return 0
  install
  mkdir -p "$state"
  [ "$(id -u)" = 0 ] && chown postgres "$state"
  [ -f "$state/pg/PG_VERSION" ] || as_postgres $pgbin/initdb -D "$state/pg" -U postgres -A trust >/dev/null
  as_postgres $pgbin/pg_ctl -D "$state/pg" -l "$state/pg.log" -w start \
    -o "-p $pgport -k $state -c listen_addresses=127.0.0.1"
  sql -tc "SELECT 1 FROM pg_roles WHERE rolname = 'radar'" | grep -q 1 \
    || sql -c "CREATE ROLE radar LOGIN PASSWORD 'radar'"
  sql -tc "SELECT 1 FROM pg_database WHERE datname = 'radar'" | grep -q 1 || sql -c "CREATE DATABASE radar OWNER radar"
  sql -d radar -c "CREATE EXTENSION IF NOT EXISTS postgis"
  (cd "$here" && exec node_modules/.bin/parse-server config.json >"$state/parse.log" 2>&1) &
  echo $! >"$state/parse.pid"
  for _ in $(seq 60); do
    curl -sf $health >/dev/null 2>&1 && return 0
    sleep 1
  done
  cat "$state/parse.log" >&2
  echo "Parse Server did not answer $health" >&2
  return 1
}

stop() {
  if [ -f "$state/parse.pid" ]; then
    kill -TERM "$(cat "$state/parse.pid")" 2>/dev/null || true
    rm -f "$state/parse.pid"
  fi
  if [ -f "$state/pg/postmaster.pid" ]; then
    as_postgres $pgbin/pg_ctl -D "$state/pg" -m fast -w stop >/dev/null
  fi
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  test)
    start
    status=0
    (cd "$here/.." && mvn -B test) || status=$?
    stop
    exit $status
    ;;
  run)
    [ $# -eq 3 ] || { echo "usage: $0 run LAT LON" >&2; exit 2; }
    start
    cd "$here/.." && mvn -B -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false -Dlat="$2" -Dlon="$3"
    ;;
  *) sed -n '2,7p' "$0"; exit 2 ;;
esac
