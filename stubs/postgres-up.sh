#!/usr/bin/env bash
# Stand-in for the server's store: starts the machine's PostgreSQL and loads stubs/appobject.sql into database appobject.
set -e
command -v pg_ctlcluster >/dev/null || (apt-get update -q && apt-get install -y -q postgresql)
service postgresql start
su postgres -c "psql -q -c \"ALTER USER postgres PASSWORD 'postgres'\" -c 'DROP DATABASE IF EXISTS appobject' -c 'CREATE DATABASE appobject'"
su postgres -c "psql -q -v ON_ERROR_STOP=1 -d appobject" < "$(dirname "$0")/appobject.sql"
