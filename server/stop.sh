#!/usr/bin/env bash
# Stops the score server that server/start.sh started (by the pid it wrote).
cd "$(dirname "$0")"
if [ -f server.pid ]; then
  kill "$(cat server.pid)" 2>/dev/null || true
  rm -f server.pid
fi
