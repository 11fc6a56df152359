<?php
// Stand-in for the company portal's endpoint php-server-api/qr_code.php: accepts a scan whose
// qr_code is one of its cogrp's door codes (doors.json) and appends it to scans.log.
header('Content-Type: application/json');
$scan = json_decode(file_get_contents('php://input'), true) ?: [];
$doors = json_decode(file_get_contents(__DIR__ . '/doors.json'), true);
if (!in_array($scan['qr_code'], $doors[$scan['cogrp']] ?? [], true)) {
    exit(json_encode(['status' => 1, 'message' => 'Unknown door code']));
}
$scan['time'] = $scan['time'] ?? date('Y-m-d H:i:s');
file_put_contents(__DIR__ . '/scans.log', json_encode($scan) . "\n", FILE_APPEND | LOCK_EX);
echo json_encode(['status' => 0, 'message' => 'Scan accepted']);
