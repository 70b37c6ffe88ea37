#!/usr/bin/env bash
# Starts the score server: parse-server on PostgreSQL 15, listening on 127.0.0.1:1337 under /parse,
# with the application id and client key that src/main/res/values/strings.xml holds. Every start
# begins with an empty database. server/stop.sh stops it.
set -euo pipefail
cd "$(dirname "$0")"
setting() { sed -n "s:.*name=\"$1\"[^>]*>\(.*\)</string>.*:\1:p" ../src/main/res/values/strings.xml; }

command -v pg_ctlcluster >/dev/null || { apt-get update -q && apt-get install -y -q postgresql; }
pg_ctlcluster 15 main start 2>/dev/null || true # already running is fine
./stop.sh
runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 <<'SQL'
DROP DATABASE IF EXISTS biblemaster WITH (FORCE);
DO $$ BEGIN
  IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'biblemaster') THEN
    CREATE ROLE biblemaster LOGIN PASSWORD 'biblemaster';
  END IF;
END $$;
CREATE DATABASE biblemaster OWNER biblemaster;
SQL

npm install --ignore-scripts --no-audit --no-fund
mkdir -p logs
nohup node_modules/.bin/parse-server --appId "$(setting parse_application_id)" \
  --clientKey "$(setting parse_client_key)" --masterKey biblemaster-master-key \
  --databaseURI postgres://biblemaster:biblemaster@127.0.0.1:5432/biblemaster \
  --host 127.0.0.1 --port 1337 --mountPath /parse --allowClientClassCreation true \
  --logsFolder "$PWD/logs" > logs/server.out 2>&1 &
echo $! > server.pid

for _ in $(seq 120); do
  curl -sf http://127.0.0.1:1337/parse/health > /dev/null && exit 0
  sleep 1
done
echo "parse-server did not start; see server/logs/server.out" >&2
exit 1
