-- Backend database "inms" for the agent (Default and User databases alike), MariaDB 10.11 with
-- lower_case_table_names=1 (loaded by db/setup.sh). Stands in for the Sybase-style backend: the
-- tables, functions and procedures the built code's SQL and calls use, written from those callers.
-- Tables are created if missing (data kept); routines are replaced on every load.
-- Times: tPc/tAlarm hold epoch ms (BIGINT); NT_* tables hold DATETIME.
-- Procedures: the first parameter is OUT status (0 ok, 19058 = PC_ID not found), then the IN
-- arguments in the order the Java binds them; rows come back as NT_BASE_ALARM result sets.
-- Sybase forms in the code: getdate() and dateadd(second, n, '1970') are functions below (tPc has
-- a virtual column `second`, so the bare word resolves); the JDBC text "{? call X(a,..)}" must be
-- written "{call X(?,a,..)}" for MariaDB Connector/J (same parameter indexes).

-- Sequences: pGetSeq reserves blocks, pNextIds hands out ids.
CREATE TABLE IF NOT EXISTS tSeq (
  cSeqName VARCHAR(64) PRIMARY KEY, nLastValue BIGINT NOT NULL DEFAULT 0,
  nIncrement INT NOT NULL DEFAULT 1, nCache INT NOT NULL DEFAULT 1000);
INSERT IGNORE INTO tSeq VALUES ('tSeqAlarm', 0, 1, 1000), ('T_SEQ_ALARM', 0, 1, 1000), ('NT_BASE_ALARM', 0, 1, 1);

CREATE TABLE IF NOT EXISTS tPc (
  Pc_Id BIGINT PRIMARY KEY, Current_Alarm_Id BIGINT, Event_Type INT, Ne_Type INT, nMocId INT,
  cMocSourceName VARCHAR(255), nMoiId VARCHAR(64), cMoiName TEXT, cMoiShortName VARCHAR(255),
  Probable_Cause INT, Specific_Problems TEXT, Perceived_Severity INT, Last_Update_Time BIGINT,
  State INT, Discharged_Time BIGINT, ManClear_Time BIGINT, Acked INT DEFAULT 0, XcRelate_Id VARCHAR(64),
  IsAttention INT, IsOwned INT DEFAULT 0, Owned_By VARCHAR(64), Owned_Time BIGINT, Tt_Id VARCHAR(64),
  Tt_State INT, Source_Nms_Name VARCHAR(128), AutoForward INT, Orig_Severity INT, Inms_Severity INT,
  dOccurDate DATETIME, nSubTypeId INT, nRelateState INT, nCompressCount INT DEFAULT 1, bNotConfirm INT,
  dLastNotConfirmTime DATETIME, dInsertTime DATETIME DEFAULT CURRENT_TIMESTAMP, cClearPerson VARCHAR(64),
  nSmsState INT, nEmailState INT, nVoiceState INT, Other_Info TEXT,
  `second` VARCHAR(6) AS ('second') VIRTUAL,
  KEY (State, Ne_Type), KEY (ManClear_Time), KEY (nMoiId));

CREATE TABLE IF NOT EXISTS tAlarm (
  Alarm_Id BIGINT, Pc_Id BIGINT, Event_Type INT, Ne_Type INT, Event_Time BIGINT, Log_Time BIGINT,
  nMocId INT, cMocSourceName VARCHAR(255), cMoiName TEXT, nMoiId VARCHAR(64),
  cMoiShortName VARCHAR(255), Mo_Admin_State INT, Notification_Identifier INT, Probable_Cause INT,
  Specific_Problems TEXT, Perceived_Severity INT, Trend_Indication INT, Backed_Up_Status INT,
  Back_Up_Object TEXT, Threshold_Info TEXT, Monitored_Attributes TEXT,
  Proposed_Repair_Actions TEXT, Correlated_Notifications TEXT, State_Change_Definitions_Ind INT,
  Additional_Text TEXT, Additional_Info_Ind INT, Source_Nms_Name VARCHAR(128), Orig_Severity INT,
  nSubTypeId INT, dOccurDate DATETIME, KEY (Alarm_Id), KEY (Pc_Id));
CREATE TABLE IF NOT EXISTS TSTATE_CHANGE_DEFINITIONS (ALARM_ID BIGINT, ADDITIONAL_INFO TEXT, KEY (ALARM_ID));
CREATE TABLE IF NOT EXISTS TADDITIONAL_INFO (ALARM_ID BIGINT, ADDITIONAL_INFO TEXT, KEY (ALARM_ID));

-- Relate rules (tRelate: Almdbsync; T_RELATE + T_RULE_ATT/T_RULE_SYN: SyncRelateRule).
CREATE TABLE IF NOT EXISTS tRelate (
  Relate_Id BIGINT PRIMARY KEY, Relate_Type INT, NDevType INT, nMocId INT, Param INT, Param2 INT,
  nSpec INT, AlmSpec TEXT, MoiId VARCHAR(128), MoiType VARCHAR(64), cMoiName TEXT,
  BTime VARCHAR(32), ETime VARCHAR(32), IsAttention INT, nUserId INT, nIsActive INT DEFAULT 1,
  BTimeOfDay BIGINT, ETimeOfDay BIGINT, cNmsName VARCHAR(128), nPriority INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS T_RELATE (
  Relate_Id BIGINT PRIMARY KEY, Relate_Type INT, NDevType INT, nMocId INT, Param INT, Param2 INT,
  nSpec INT, AlmSpec TEXT, MoiId VARCHAR(128), MoiType VARCHAR(64), cMoiName TEXT,
  BTime VARCHAR(32), ETime VARCHAR(32), IsAttention INT, nUserId INT, nIsActive INT DEFAULT 1,
  BTimeOfDay BIGINT, ETimeOfDay BIGINT, cNmsName VARCHAR(128), nPriority INT DEFAULT 0,
  iDomainId VARCHAR(32), I_TYPE_TIME INT);
CREATE TABLE IF NOT EXISTS T_RULE_ATT (I_RULE_ID BIGINT, I_ATTR_TYPE INT, S_ATTR_VALUE VARCHAR(255), KEY (I_RULE_ID));
CREATE TABLE IF NOT EXISTS T_RULE_SYN (I_RULE_ID BIGINT, I_DATA_DOMAIN_ID BIGINT, I_RULE_TYPE INT, I_ACTION_TYPE INT);
-- Hourly rule hit counts the agent reports over the socket (StatisticRuleMatch; stubs SocketBackend).
CREATE TABLE IF NOT EXISTS T_RULE_STATISTIC (I_RULE_ID BIGINT, I_DATA_DOMAIN_ID DECIMAL(20), D_ANALYSIS_TIME DATETIME, I_ALARM_NUM INT);

-- Registration and sync requests (Almdbsync, SynAdapterThread). tAgent's last two columns are
-- only ever written as '' (insert without a column list); their names are this schema's.
CREATE TABLE IF NOT EXISTS tAgent (nAgentId INT, cAgentName VARCHAR(128), nDevType INT, cAgentHost VARCHAR(128), cRemark VARCHAR(255));
CREATE TABLE IF NOT EXISTS tEmsSync (
  nEmsId INT, cEmsName VARCHAR(128), cAgentName VARCHAR(128), nDevType INT, nState INT DEFAULT 0,
  dSetTime DATETIME, nTimeOut INT, dBeginTime DATETIME, dEndTime DATETIME, cResponeMsg TEXT,
  nIsActive INT DEFAULT 1);

-- Circuit status shield rule (Almdbsync), NE maps (NePointManager, SyncNeMap, SyncDomainid).
CREATE TABLE IF NOT EXISTS tCircuit (Circuit_Id BIGINT PRIMARY KEY, Status INT);
CREATE TABLE IF NOT EXISTS tMoi2Circuit (Circuit_Id BIGINT, cMoiName TEXT, nRateId INT);
CREATE TABLE IF NOT EXISTS tTransCirEnd (Circuit_Id BIGINT, cAEndPortName VARCHAR(255), cZEndPortName VARCHAR(255));
CREATE TABLE IF NOT EXISTS T_NE_MAP (
  C_NE_NAME VARCHAR(255), C_NE_MODEL VARCHAR(128), C_NE_ID_OLD VARCHAR(128), C_NE_ID_AUTO VARCHAR(128),
  C_EMS_NAME_OLD VARCHAR(128), C_EMS_NAME VARCHAR(128), KEY (C_EMS_NAME));
CREATE TABLE IF NOT EXISTS T_NE_LIBRARY (S_NE_NAME VARCHAR(255), I_DATA_DOMAIN_ID DECIMAL(20), S_EMS_NAME VARCHAR(128));
-- Middle database backlog table (UserAlarmDeal counts its rows; name from config, this default).
CREATE TABLE IF NOT EXISTS KT_ALARM_TEMP (ID BIGINT AUTO_INCREMENT PRIMARY KEY);

-- Base alarms: the columns NtBaseAlarm(ResultSet) reads plus those the procedures fill.
CREATE TABLE IF NOT EXISTS NT_BASE_ALARM (
  ALARM_ID BIGINT PRIMARY KEY, TN_DOMAIN_ID BIGINT, CIRCUIT_ID BIGINT, CIRCUIT_NAME VARCHAR(255),
  PROT_CIRCUIT_ID BIGINT, PROT_CIRCUIT_NAME VARCHAR(255), CIRCUIT_LEVEL SMALLINT, CIRCUIT_BANDWIDTH INT,
  CLIENT_SN VARCHAR(128), CLIENT_ID BIGINT, CLIENT_LEVEL SMALLINT, CLIENT_NAME VARCHAR(255),
  END_CLIENT_ID BIGINT, END_CLIENT_SN VARCHAR(128), END_CLIENT_LEVEL SMALLINT, END_CLIENT_NAME VARCHAR(255),
  UP_ST_CLIENT_ID BIGINT, UP_END_CLIENT_ID DECIMAL(20), ASPECT_TYPE SMALLINT, NOTICE_TYPE SMALLINT,
  ALARM_TYPE SMALLINT, OBJ_TYPE INT, OBJECT_ID VARCHAR(128), OBJECT_NAME TEXT,
  VD_OBJECT_NAME TEXT, BANDWIDTH_ID INT, NE_EQ_ID VARCHAR(128), NE_EQ_NAME VARCHAR(255),
  VD_NE_EQ_NAME VARCHAR(255), EMS_ID VARCHAR(64), VD_EMS_NAME VARCHAR(128), USER_EMS_NAME VARCHAR(128),
  COLLECTOR_NAME VARCHAR(128), REGION_ID DECIMAL(20), REGION_NAME VARCHAR(255), BUILDING_ID DECIMAL(20),
  BUILDING_NAME VARCHAR(255), ROOM_ID DECIMAL(20), ROOM_NAME VARCHAR(255), NE_ALARM_TIME DATETIME,
  EMS_ALARM_TIME DATETIME, COLLECT_TIME DATETIME, SYSTEM_TIME DATETIME, ALARM_LEVEL SMALLINT,
  PROB_CAUSE TEXT, SYS_PROB_CAUSE_ID INT, SYS_PROB_CAUSE VARCHAR(255), DETAIL_CAUSE TEXT,
  ADD_INFO TEXT, SYNC_FLAG INT, DATA_SRC SMALLINT, REMARK TEXT, COMFIRM_FLAG SMALLINT DEFAULT 0,
  COMFIRMER DECIMAL(20), COMFIRM_TIME DATETIME, VD_ALARM_ID VARCHAR(128), EVENT_ID BIGINT,
  EXIST_SCHEME SMALLINT, FAULT_BREAK VARCHAR(32), FAULT_NUM INT, FAULT_BILL_CODE VARCHAR(128), PC_ID BIGINT,
  ALARM_COUNT INT, DEV_TYPE INT, FAULT_BILL_STAT SMALLINT, COMPRESS_COUNT INT, SUBMIT_COUNT INT,
  CONFIRM_RULE_ID DECIMAL(20), ROOT_PARA SMALLINT, INIT_ALARM_LEVEL INT, UPGRADE_RULE_ID DECIMAL(20),
  UPGRADE_TIME DATETIME, FAULT_CLEAN_FLAG SMALLINT, ROOT_ANALYSE_TIME DATETIME, LAST_UPDATE_TIME DATETIME,
  EXT_A VARCHAR(255), EXT_B VARCHAR(255), EXT_C TEXT, TIMESLOT VARCHAR(255),
  ASPECT_MANAGE_TYPE SMALLINT, ASPECT_MANAGE_SUBTYPE SMALLINT, Long_ServiceNo VARCHAR(128),
  CIRCUIT_ALARM_LEVEL INT, CLIENT_ALARM_LEVEL INT, MOI_ID VARCHAR(128), MOI_NAME TEXT,
  NE_CLEAR_TIME DATETIME, EMS_CLEAR_TIME DATETIME, COLLECTOR_CLEAR_TIME DATETIME, SYS_CLEAR_TIME DATETIME,
  COMFIRMER_SN VARCHAR(128), COMFIRM_CAUSE TEXT, CLEAR_TYPE SMALLINT, CLR_COMFIRMER DECIMAL(20),
  CLEAR_SN VARCHAR(128), CLEAR_CAUSE TEXT, MASK_FLAG SMALLINT DEFAULT 0, SYSTEM_ID DECIMAL(20),
  SYSTEM_NAME VARCHAR(255), BACKBONE_ID DECIMAL(20), BACKBONE_NAME VARCHAR(255),
  EMS_PROB_CAUSE TEXT, EMS_DETAIL_CAUSE TEXT,
  KEY (PC_ID), KEY (DEV_TYPE), KEY (COLLECTOR_NAME));
-- One row per NT_BASE_ALARM row; ALARM_UNIQUE holds the alarm's tagged other-info (the 003 Agent
-- reloads current alarms from NT_BASE_ALARM joined to this table, ALARM_UNIQUE as Other_Info).
CREATE TABLE IF NOT EXISTS NT_BASE_ALARM_EXT (
  ALARM_ID BIGINT PRIMARY KEY, ALARM_UNIQUE TEXT, ADDITIONAL_TEXT TEXT, REPAIR_ACTIONS TEXT);
-- Cleared alarms move to NT_BASE_HISTORY_ALARM. NT_BASE_HISTORY_ALARM2 holds manual clears made
-- on the user side, which Almdbsync (appType 2/3) reads and deletes; nothing here writes it.
CREATE TABLE IF NOT EXISTS NT_BASE_HISTORY_ALARM LIKE NT_BASE_ALARM;
CREATE TABLE IF NOT EXISTS NT_BASE_HISTORY_ALARM2 LIKE NT_BASE_ALARM;
CREATE TABLE IF NOT EXISTS NT_BASE_ALARM_EXCEPTION LIKE NT_BASE_ALARM;
-- Source messages for long-service alarms (SP_AddSrcMsgFor*); MSG_TYPE 1 add, 2 clear.
CREATE TABLE IF NOT EXISTS NT_SRC_MSG (
  MSG_ID BIGINT AUTO_INCREMENT PRIMARY KEY, MSG_TYPE SMALLINT, ALARM_ID BIGINT, PC_ID BIGINT,
  CIRCUIT_ID BIGINT, MSG_TIME DATETIME DEFAULT CURRENT_TIMESTAMP, DEAL_FLAG SMALLINT DEFAULT 0);
-- Serial alarm log (SerialAlarmDeal batches rows in, SP_BatchDealAlarmLog applies them).
CREATE TABLE IF NOT EXISTS NT_DEAL_ALARM_LOG (
  LOG_ID BIGINT AUTO_INCREMENT PRIMARY KEY, ABNORMAL_FLAG SMALLINT DEFAULT 0, DEAL_FLAG SMALLINT DEFAULT 0,
  PC_ID BIGINT, VD_ALARM_ID VARCHAR(128), CITY_CODE BIGINT, CITY_NAME VARCHAR(255), BSC_CODE BIGINT,
  BTS_CODE BIGINT, NE_CODE BIGINT, OBJ_TYPE INT, SYS_PROB_CAUSE_ID BIGINT, ALARM_LEVEL SMALLINT,
  PROB_CAUSE TEXT, NE_ALARM_TIME DATETIME, EMS_ALARM_TIME DATETIME, COLLECT_TIME DATETIME,
  ADD_INFO TEXT, POSITION_DESC TEXT, NE_VENDOR VARCHAR(255), NE_CLEAR_TIME DATETIME,
  EMS_CLEAR_TIME DATETIME, COLLECTOR_CLEAR_TIME DATETIME, OBJECT_ID VARCHAR(128), OBJECT_NAME TEXT,
  VD_OBJECT_NAME TEXT, NE_EQ_ID VARCHAR(128), COLLECTOR_NAME VARCHAR(128), DEV_TYPE INT,
  BREAK_TYPE INT, NOTICE_TYPE SMALLINT, ALARM_TYPE SMALLINT, TIMESLOT VARCHAR(255), TN_DOMAIN_ID BIGINT,
  USER_EMS_NAME VARCHAR(128), EMS_PROB_CAUSE TEXT, EMS_DETAIL_CAUSE TEXT,
  DETAIL_CAUSE TEXT, COMPRESS_COUNT INT, REMARK TEXT, EMS_ALARM_SN VARCHAR(128),
  ASPECT_MANAGE_TYPE SMALLINT, ASPECT_MANAGE_SUBTYPE SMALLINT, EXT_C TEXT, CIRCUIT_BANDWIDTH INT,
  MASK_FLAG SMALLINT, KEY (DEAL_FLAG));

DELIMITER //

-- Sybase built-ins used in the given SQL.
CREATE OR REPLACE FUNCTION getdate() RETURNS DATETIME NOT DETERMINISTIC RETURN NOW()//
CREATE OR REPLACE FUNCTION dateadd(i_unit VARCHAR(16), i_n BIGINT, i_base VARCHAR(32)) RETURNS DATETIME DETERMINISTIC
BEGIN
  DECLARE b DATETIME DEFAULT CAST(IF(LENGTH(i_base) = 4, CONCAT(i_base, '-01-01'), i_base) AS DATETIME);
  RETURN CASE LOWER(i_unit)
    WHEN 'second' THEN b + INTERVAL i_n SECOND WHEN 'minute' THEN b + INTERVAL i_n MINUTE
    WHEN 'hour' THEN b + INTERVAL i_n HOUR WHEN 'day' THEN b + INTERVAL i_n DAY END;
END//

-- pGetSeq: reserves increment*cache ids; OUT last = value before the block (ids last+1..).
CREATE OR REPLACE PROCEDURE pGetSeq(IN i_name VARCHAR(64), OUT o_last BIGINT, OUT o_inc INT, OUT o_cache INT, OUT o_rc INT)
BEGIN
  UPDATE tSeq SET nLastValue = LAST_INSERT_ID(nLastValue + nIncrement * nCache) WHERE cSeqName = i_name;
  IF ROW_COUNT() = 0 THEN
    SET o_rc = 1;
  ELSE
    SELECT nIncrement, nCache INTO o_inc, o_cache FROM tSeq WHERE cSeqName = i_name;
    SET o_last = LAST_INSERT_ID() - o_inc * o_cache, o_rc = 0;
  END IF;
END//

CREATE OR REPLACE PROCEDURE pNextIds(IN i_name VARCHAR(64), IN i_n INT, OUT o_first BIGINT)
BEGIN
  UPDATE tSeq SET nLastValue = LAST_INSERT_ID(nLastValue + i_n) WHERE cSeqName = i_name;
  SET o_first = LAST_INSERT_ID() - i_n + 1;
END//

-- SP_GET_IDS n: one result set of n fresh NT_BASE_ALARM ids in column 1.
CREATE OR REPLACE PROCEDURE SP_GET_IDS(IN i_n INT)
BEGIN
  DECLARE v BIGINT;
  CALL pNextIds('NT_BASE_ALARM', i_n, v);
  WITH RECURSIVE s(n) AS (SELECT 0 UNION ALL SELECT n + 1 FROM s WHERE n + 1 < i_n)
  SELECT v + n AS ALARM_ID FROM s;
END//

-- Returns the alarm row; with i_close it then moves to NT_BASE_HISTORY_ALARM.
CREATE OR REPLACE PROCEDURE pReturnAlarm(IN i_id BIGINT, IN i_close INT)
BEGIN
  SELECT * FROM NT_BASE_ALARM WHERE ALARM_ID = i_id;
  IF i_close THEN
    REPLACE INTO NT_BASE_HISTORY_ALARM SELECT * FROM NT_BASE_ALARM WHERE ALARM_ID = i_id;
    DELETE FROM NT_BASE_ALARM WHERE ALARM_ID = i_id;
  END IF;
END//

-- Clears one alarm; with i_after_confirm it stays current until confirmed.
CREATE OR REPLACE PROCEDURE pClearAlarm(IN i_id BIGINT, IN i_type INT, IN i_clr DECIMAL(20), IN i_ne DATETIME,
  IN i_ems DATETIME, IN i_col DATETIME, IN i_remark TEXT, IN i_after_confirm INT)
BEGIN
  UPDATE NT_BASE_ALARM SET CLEAR_TYPE = i_type, CLR_COMFIRMER = i_clr, NE_CLEAR_TIME = i_ne, EMS_CLEAR_TIME = i_ems,
    COLLECTOR_CLEAR_TIME = i_col, SYS_CLEAR_TIME = NOW(), REMARK = COALESCE(i_remark, REMARK)
  WHERE ALARM_ID = i_id;
  CALL pReturnAlarm(i_id, NOT (i_after_confirm = 1 AND
    (SELECT COALESCE(COMFIRM_FLAG, 0) FROM NT_BASE_ALARM WHERE ALARM_ID = i_id) = 0));
END//

-- 003 UserAlarmDeal.addCommUserAlarm3 (34 arguments; the 31-argument isInsertPc form can't share
-- this name: no overloading in MariaDB).
CREATE OR REPLACE PROCEDURE SP_AddCommonAlarm3(OUT o_rc INT, IN i_ems_name VARCHAR(128), IN i_dev_type INT,
  IN i_domain BIGINT, IN i_event_type INT, IN i_alarm_type INT, IN i_obj_type INT, IN i_obj_id VARCHAR(128),
  IN i_ne_time DATETIME, IN i_ems_time DATETIME, IN i_collect_time DATETIME, IN i_system_time DATETIME,
  IN i_level INT, IN i_prob_cause TEXT, IN i_pc_id BIGINT, IN i_obj_name TEXT,
  IN i_detail_cause TEXT, IN i_add_info TEXT, IN i_comfirmer DECIMAL(20), IN i_comfirm_time DATETIME,
  IN i_comfirm_flag INT, IN i_compress_count INT, IN i_data_src INT, IN i_ext_b VARCHAR(255),
  IN i_vd_alarm_id VARCHAR(128), IN i_collector VARCHAR(128), IN i_timeslot VARCHAR(255), IN i_aspect_type INT,
  IN i_aspect_subtype INT, IN i_ext_a VARCHAR(255), IN i_bandwidth INT, IN i_mask_flag INT,
  IN i_add_text TEXT, IN i_other_info TEXT, IN i_repair_actions TEXT)
BEGIN
  DECLARE v BIGINT;
  CALL pNextIds('NT_BASE_ALARM', 1, v);
  INSERT INTO NT_BASE_ALARM (ALARM_ID, USER_EMS_NAME, DEV_TYPE, TN_DOMAIN_ID, NOTICE_TYPE, EVENT_ID, ALARM_TYPE,
    OBJ_TYPE, OBJECT_ID, NE_ALARM_TIME, EMS_ALARM_TIME, COLLECT_TIME, SYSTEM_TIME, ALARM_LEVEL, INIT_ALARM_LEVEL,
    PROB_CAUSE, PC_ID, OBJECT_NAME, DETAIL_CAUSE, ADD_INFO, COMFIRMER, COMFIRM_TIME, COMFIRM_FLAG, COMPRESS_COUNT,
    DATA_SRC, EXT_B, VD_ALARM_ID, COLLECTOR_NAME, TIMESLOT, ASPECT_MANAGE_TYPE, ASPECT_MANAGE_SUBTYPE, EXT_A,
    CIRCUIT_BANDWIDTH, MASK_FLAG, LAST_UPDATE_TIME)
  VALUES (v, i_ems_name, i_dev_type, i_domain, i_event_type, i_event_type, i_alarm_type, i_obj_type, i_obj_id,
    i_ne_time, i_ems_time, i_collect_time, COALESCE(i_system_time, NOW()), i_level, i_level, i_prob_cause,
    i_pc_id, i_obj_name, i_detail_cause, i_add_info, i_comfirmer, i_comfirm_time, i_comfirm_flag,
    i_compress_count, i_data_src, i_ext_b, i_vd_alarm_id, i_collector, i_timeslot, i_aspect_type,
    i_aspect_subtype, i_ext_a, i_bandwidth, i_mask_flag, i_ne_time);
  INSERT INTO NT_BASE_ALARM_EXT VALUES (v, i_other_info, i_add_text, i_repair_actions);
  SET o_rc = 0;
  CALL pReturnAlarm(v, 0);
END//

-- 003 UserAlarmDeal DEFER_ALARM_CLEAR path: the alarm's 30 attributes (as SP_AddCommonAlarm3's
-- first 30) then NE/EMS/collector clear times; adds the alarm if it is not current, then clears it.
CREATE OR REPLACE PROCEDURE SP_CleanAlarmForCollector(OUT o_rc INT, IN i_ems_name VARCHAR(128), IN i_dev_type INT,
  IN i_domain BIGINT, IN i_event_type INT, IN i_alarm_type INT, IN i_obj_type INT, IN i_obj_id VARCHAR(128),
  IN i_ne_time DATETIME, IN i_ems_time DATETIME, IN i_collect_time DATETIME, IN i_system_time DATETIME,
  IN i_level INT, IN i_prob_cause TEXT, IN i_pc_id BIGINT, IN i_obj_name TEXT,
  IN i_detail_cause TEXT, IN i_add_info TEXT, IN i_comfirmer DECIMAL(20), IN i_comfirm_time DATETIME,
  IN i_comfirm_flag INT, IN i_compress_count INT, IN i_data_src INT, IN i_ext_b VARCHAR(255),
  IN i_vd_alarm_id VARCHAR(128), IN i_collector VARCHAR(128), IN i_timeslot VARCHAR(255), IN i_aspect_type INT,
  IN i_aspect_subtype INT, IN i_ext_a VARCHAR(255), IN i_bandwidth INT,
  IN i_ne_clear DATETIME, IN i_ems_clear DATETIME, IN i_col_clear DATETIME)
BEGIN
  DECLARE v BIGINT DEFAULT (SELECT MAX(ALARM_ID) FROM NT_BASE_ALARM WHERE PC_ID = i_pc_id);
  IF v IS NULL THEN
    CALL pNextIds('NT_BASE_ALARM', 1, v);
    INSERT INTO NT_BASE_ALARM (ALARM_ID, USER_EMS_NAME, DEV_TYPE, TN_DOMAIN_ID, NOTICE_TYPE, EVENT_ID, ALARM_TYPE,
      OBJ_TYPE, OBJECT_ID, NE_ALARM_TIME, EMS_ALARM_TIME, COLLECT_TIME, SYSTEM_TIME, ALARM_LEVEL, INIT_ALARM_LEVEL,
      PROB_CAUSE, PC_ID, OBJECT_NAME, DETAIL_CAUSE, ADD_INFO, COMFIRMER, COMFIRM_TIME, COMFIRM_FLAG, COMPRESS_COUNT,
      DATA_SRC, EXT_B, VD_ALARM_ID, COLLECTOR_NAME, TIMESLOT, ASPECT_MANAGE_TYPE, ASPECT_MANAGE_SUBTYPE, EXT_A,
      CIRCUIT_BANDWIDTH, LAST_UPDATE_TIME)
    VALUES (v, i_ems_name, i_dev_type, i_domain, i_event_type, i_event_type, i_alarm_type, i_obj_type, i_obj_id,
      i_ne_time, i_ems_time, i_collect_time, COALESCE(i_system_time, NOW()), i_level, i_level, i_prob_cause,
      i_pc_id, i_obj_name, i_detail_cause, i_add_info, i_comfirmer, i_comfirm_time, i_comfirm_flag,
      i_compress_count, i_data_src, i_ext_b, i_vd_alarm_id, i_collector, i_timeslot, i_aspect_type,
      i_aspect_subtype, i_ext_a, i_bandwidth, i_ne_time);
  END IF;
  SET o_rc = 0;
  CALL pClearAlarm(v, 1, NULL, i_ne_clear, i_ems_clear, i_col_clear, NULL, 0);
END//

-- Repeat of a current alarm: text, count (and, in the function form, severity).
CREATE OR REPLACE PROCEDURE SP_ModifyRepeatAlarm(OUT o_rc INT, IN i_pc_id BIGINT, IN i_prob_cause TEXT, IN i_count INT)
BEGIN
  DECLARE v BIGINT DEFAULT (SELECT MAX(ALARM_ID) FROM NT_BASE_ALARM WHERE PC_ID = i_pc_id);
  IF v IS NULL THEN SET o_rc = 19058;
  ELSE
    UPDATE NT_BASE_ALARM SET PROB_CAUSE = i_prob_cause, COMPRESS_COUNT = i_count, LAST_UPDATE_TIME = NOW() WHERE ALARM_ID = v;
    SET o_rc = 0;
    CALL pReturnAlarm(v, 0);
  END IF;
END//
-- "{? = call SP_ModifyRepeatAlarm(?,?,?,?)}" (/Agent/updateAlarmLevel): Connector/J runs it as
-- SELECT function(...); a function returns the status only, no rows.
CREATE OR REPLACE FUNCTION SP_ModifyRepeatAlarm(i_pc_id BIGINT, i_prob_cause TEXT, i_count INT, i_level INT) RETURNS INT
BEGIN
  UPDATE NT_BASE_ALARM SET PROB_CAUSE = i_prob_cause, COMPRESS_COUNT = i_count, ALARM_LEVEL = i_level,
    LAST_UPDATE_TIME = NOW() WHERE PC_ID = i_pc_id;
  RETURN IF(ROW_COUNT() = 0, 19058, 0);
END//

-- Multi-domain (*2/*3): a forwarded alarm is found by its PC_ID and the domain it was added under
-- (SP_AddRemoteCommonAlarm's TN_DOMAIN_ID; the caller sends it from the alarm's EXT_B).
CREATE OR REPLACE PROCEDURE SP_ModifyRepeatAlarm2(OUT o_rc INT, IN i_pc_id BIGINT, IN i_domain BIGINT,
  IN i_prob_cause TEXT, IN i_count INT)
BEGIN
  DECLARE v BIGINT DEFAULT (SELECT MAX(ALARM_ID) FROM NT_BASE_ALARM WHERE PC_ID = i_pc_id AND (i_domain IS NULL OR TN_DOMAIN_ID = i_domain));
  IF v IS NULL THEN SET o_rc = 19058;
  ELSE
    UPDATE NT_BASE_ALARM SET PROB_CAUSE = i_prob_cause, COMPRESS_COUNT = i_count, LAST_UPDATE_TIME = NOW() WHERE ALARM_ID = v;
    SET o_rc = 0;
    CALL pReturnAlarm(v, 0);
  END IF;
END//

-- Confirmations; a confirmed alarm already cleared (clear-after-confirm) then moves to history.
CREATE OR REPLACE PROCEDURE SP_ConfirmBaseAlarmByCollector(OUT o_rc INT, IN i_pc_id BIGINT, IN i_time DATETIME,
  IN i_sn VARCHAR(128), IN i_cause TEXT)
BEGIN
  DECLARE v BIGINT DEFAULT (SELECT MAX(ALARM_ID) FROM NT_BASE_ALARM WHERE PC_ID = i_pc_id);
  IF v IS NULL THEN SET o_rc = 19058;
  ELSE
    UPDATE NT_BASE_ALARM SET COMFIRM_FLAG = 1, COMFIRM_TIME = i_time, COMFIRMER_SN = i_sn, COMFIRM_CAUSE = i_cause WHERE ALARM_ID = v;
    SET o_rc = 0;
    CALL pReturnAlarm(v, (SELECT SYS_CLEAR_TIME IS NOT NULL FROM NT_BASE_ALARM WHERE ALARM_ID = v));
  END IF;
END//
CREATE OR REPLACE PROCEDURE SP_ModifyConfirmAlarm(OUT o_rc INT, IN i_pc_id BIGINT, IN i_flag INT, IN i_time DATETIME)
BEGIN
  DECLARE v BIGINT DEFAULT (SELECT MAX(ALARM_ID) FROM NT_BASE_ALARM WHERE PC_ID = i_pc_id);
  IF v IS NULL THEN SET o_rc = 19058;
  ELSE
    UPDATE NT_BASE_ALARM SET COMFIRM_FLAG = i_flag, COMFIRM_TIME = i_time WHERE ALARM_ID = v;
    SET o_rc = 0;
    CALL pReturnAlarm(v, i_flag = 1 AND (SELECT SYS_CLEAR_TIME IS NOT NULL FROM NT_BASE_ALARM WHERE ALARM_ID = v));
  END IF;
END//
CREATE OR REPLACE PROCEDURE SP_ConfirmBaseAlarm2(OUT o_rc INT, IN i_pc_id BIGINT, IN i_domain BIGINT,
  IN i_comfirmer DECIMAL(20), IN i_event_type INT, IN i_remark TEXT)
BEGIN
  DECLARE v BIGINT DEFAULT (SELECT MAX(ALARM_ID) FROM NT_BASE_ALARM WHERE PC_ID = i_pc_id AND (i_domain IS NULL OR TN_DOMAIN_ID = i_domain));
  IF v IS NULL THEN SET o_rc = 19058;
  ELSE
    UPDATE NT_BASE_ALARM SET COMFIRM_FLAG = 1, COMFIRMER = i_comfirmer, COMFIRM_TIME = NOW(),
      REMARK = COALESCE(i_remark, REMARK) WHERE ALARM_ID = v;
    SET o_rc = 0;
    CALL pReturnAlarm(v, (SELECT SYS_CLEAR_TIME IS NOT NULL FROM NT_BASE_ALARM WHERE ALARM_ID = v));
  END IF;
END//

-- Clears: (pc, clear type, clearing operator, NE/EMS/collector clear times, event type, remark, 1 =
-- clear only after confirmation).
CREATE OR REPLACE PROCEDURE SP_CleanBaseAlarm2(OUT o_rc INT, IN i_pc_id BIGINT, IN i_type INT, IN i_clr DECIMAL(20),
  IN i_ne DATETIME, IN i_ems DATETIME, IN i_col DATETIME, IN i_event_type INT, IN i_remark TEXT, IN i_after_confirm INT)
BEGIN
  DECLARE v BIGINT DEFAULT (SELECT MAX(ALARM_ID) FROM NT_BASE_ALARM WHERE PC_ID = i_pc_id);
  IF v IS NULL THEN SET o_rc = 19058;
  ELSE SET o_rc = 0; CALL pClearAlarm(v, i_type, i_clr, i_ne, i_ems, i_col, i_remark, i_after_confirm);
  END IF;
END//
CREATE OR REPLACE PROCEDURE SP_CleanBaseAlarm3(OUT o_rc INT, IN i_pc_id BIGINT, IN i_domain BIGINT, IN i_type INT,
  IN i_clr DECIMAL(20), IN i_ne DATETIME, IN i_ems DATETIME, IN i_col DATETIME, IN i_event_type INT, IN i_remark TEXT)
BEGIN
  DECLARE v BIGINT DEFAULT (SELECT MAX(ALARM_ID) FROM NT_BASE_ALARM WHERE PC_ID = i_pc_id AND (i_domain IS NULL OR TN_DOMAIN_ID = i_domain));
  IF v IS NULL THEN SET o_rc = 19058;
  ELSE SET o_rc = 0; CALL pClearAlarm(v, i_type, i_clr, i_ne, i_ems, i_col, i_remark, 0);
  END IF;
END//
CREATE OR REPLACE PROCEDURE SP_ModifyAlarmClear(OUT o_rc INT, IN i_pc_id BIGINT, IN i_time DATETIME)
BEGIN
  DECLARE v BIGINT DEFAULT (SELECT MAX(ALARM_ID) FROM NT_BASE_ALARM WHERE PC_ID = i_pc_id);
  IF v IS NULL THEN SET o_rc = 19058;
  ELSE SET o_rc = 0; CALL pClearAlarm(v, 1, NULL, i_time, i_time, i_time, NULL, 0);
  END IF;
END//

-- 003 MutiDomainAlarmDeal.addRemoteCommonAlarm: 96 attributes named as the columns.
CREATE OR REPLACE PROCEDURE SP_AddRemoteCommonAlarm(OUT o_rc INT, IN i_TN_DOMAIN_ID BIGINT, IN i_CIRCUIT_ID BIGINT,
  IN i_CIRCUIT_NAME VARCHAR(255), IN i_PROT_CIRCUIT_ID BIGINT, IN i_PROT_CIRCUIT_NAME VARCHAR(255),
  IN i_CIRCUIT_LEVEL SMALLINT, IN i_CIRCUIT_BANDWIDTH INT, IN i_CLIENT_SN VARCHAR(128), IN i_CLIENT_ID BIGINT,
  IN i_CLIENT_LEVEL SMALLINT, IN i_CLIENT_NAME VARCHAR(255), IN i_END_CLIENT_ID BIGINT, IN i_END_CLIENT_SN VARCHAR(128),
  IN i_END_CLIENT_LEVEL SMALLINT, IN i_END_CLIENT_NAME VARCHAR(255), IN i_UP_ST_CLIENT_ID BIGINT,
  IN i_UP_END_CLIENT_ID DECIMAL(20), IN i_ASPECT_TYPE SMALLINT, IN i_NOTICE_TYPE SMALLINT, IN i_ALARM_TYPE SMALLINT,
  IN i_OBJ_TYPE INT, IN i_OBJECT_ID VARCHAR(128), IN i_OBJECT_NAME TEXT, IN i_VD_OBJECT_NAME TEXT,
  IN i_BANDWIDTH_ID INT, IN i_NE_EQ_ID VARCHAR(128), IN i_NE_EQ_NAME VARCHAR(255), IN i_VD_NE_EQ_NAME VARCHAR(255),
  IN i_EMS_ID VARCHAR(64), IN i_VD_EMS_NAME VARCHAR(128), IN i_USER_EMS_NAME VARCHAR(128), IN i_COLLECTOR_NAME VARCHAR(128),
  IN i_REGION_ID DECIMAL(20), IN i_REGION_NAME VARCHAR(255), IN i_BUILDING_ID DECIMAL(20), IN i_BUILDING_NAME VARCHAR(255),
  IN i_ROOM_ID DECIMAL(20), IN i_ROOM_NAME VARCHAR(255), IN i_NE_ALARM_TIME DATETIME, IN i_EMS_ALARM_TIME DATETIME,
  IN i_COLLECT_TIME DATETIME, IN i_SYSTEM_TIME DATETIME, IN i_ALARM_LEVEL SMALLINT, IN i_PROB_CAUSE TEXT,
  IN i_SYS_PROB_CAUSE_ID INT, IN i_SYS_PROB_CAUSE VARCHAR(255), IN i_DETAIL_CAUSE TEXT, IN i_ADD_INFO TEXT,
  IN i_SYNC_FLAG INT, IN i_DATA_SRC SMALLINT, IN i_REMARK TEXT, IN i_COMFIRM_FLAG SMALLINT,
  IN i_COMFIRMER DECIMAL(20), IN i_COMFIRM_TIME DATETIME, IN i_VD_ALARM_ID VARCHAR(128), IN i_EVENT_ID BIGINT,
  IN i_EXIST_SCHEME SMALLINT, IN i_FAULT_BREAK VARCHAR(32), IN i_FAULT_NUM INT, IN i_FAULT_BILL_CODE VARCHAR(128),
  IN i_PC_ID BIGINT, IN i_ALARM_COUNT INT, IN i_DEV_TYPE INT, IN i_FAULT_BILL_STAT SMALLINT, IN i_COMPRESS_COUNT INT,
  IN i_SUBMIT_COUNT INT, IN i_CONFIRM_RULE_ID DECIMAL(20), IN i_ROOT_PARA SMALLINT, IN i_INIT_ALARM_LEVEL INT,
  IN i_UPGRADE_RULE_ID DECIMAL(20), IN i_UPGRADE_TIME DATETIME, IN i_FAULT_CLEAN_FLAG SMALLINT,
  IN i_ROOT_ANALYSE_TIME DATETIME, IN i_LAST_UPDATE_TIME DATETIME, IN i_EXT_A VARCHAR(255), IN i_EXT_B VARCHAR(255),
  IN i_EXT_C TEXT, IN i_TIMESLOT VARCHAR(255), IN i_ASPECT_MANAGE_TYPE SMALLINT,
  IN i_ASPECT_MANAGE_SUBTYPE SMALLINT, IN i_SYSTEM_ID DECIMAL(20), IN i_SYSTEM_NAME VARCHAR(255),
  IN i_BACKBONE_ID DECIMAL(20), IN i_BACKBONE_NAME VARCHAR(255), IN i_COMFIRMER_SN VARCHAR(128),
  IN i_COMFIRM_CAUSE TEXT, IN i_CLR_COMFIRMER DECIMAL(20), IN i_CLEAR_SN VARCHAR(128),
  IN i_CLEAR_CAUSE TEXT, IN i_NE_CLEAR_TIME DATETIME, IN i_EMS_CLEAR_TIME DATETIME,
  IN i_COLLECTOR_CLEAR_TIME DATETIME, IN i_SYS_CLEAR_TIME DATETIME, IN i_MASK_FLAG SMALLINT, IN i_MOI_ID VARCHAR(128),
  IN i_MOI_NAME TEXT)
BEGIN
  DECLARE v BIGINT;
  CALL pNextIds('NT_BASE_ALARM', 1, v);
  INSERT INTO NT_BASE_ALARM (ALARM_ID, TN_DOMAIN_ID, CIRCUIT_ID, CIRCUIT_NAME, PROT_CIRCUIT_ID, PROT_CIRCUIT_NAME,
    CIRCUIT_LEVEL, CIRCUIT_BANDWIDTH, CLIENT_SN, CLIENT_ID, CLIENT_LEVEL, CLIENT_NAME, END_CLIENT_ID, END_CLIENT_SN,
    END_CLIENT_LEVEL, END_CLIENT_NAME, UP_ST_CLIENT_ID, UP_END_CLIENT_ID, ASPECT_TYPE, NOTICE_TYPE, ALARM_TYPE,
    OBJ_TYPE, OBJECT_ID, OBJECT_NAME, VD_OBJECT_NAME, BANDWIDTH_ID, NE_EQ_ID, NE_EQ_NAME, VD_NE_EQ_NAME, EMS_ID,
    VD_EMS_NAME, USER_EMS_NAME, COLLECTOR_NAME, REGION_ID, REGION_NAME, BUILDING_ID, BUILDING_NAME, ROOM_ID,
    ROOM_NAME, NE_ALARM_TIME, EMS_ALARM_TIME, COLLECT_TIME, SYSTEM_TIME, ALARM_LEVEL, PROB_CAUSE, SYS_PROB_CAUSE_ID,
    SYS_PROB_CAUSE, DETAIL_CAUSE, ADD_INFO, SYNC_FLAG, DATA_SRC, REMARK, COMFIRM_FLAG, COMFIRMER, COMFIRM_TIME,
    VD_ALARM_ID, EVENT_ID, EXIST_SCHEME, FAULT_BREAK, FAULT_NUM, FAULT_BILL_CODE, PC_ID, ALARM_COUNT, DEV_TYPE,
    FAULT_BILL_STAT, COMPRESS_COUNT, SUBMIT_COUNT, CONFIRM_RULE_ID, ROOT_PARA, INIT_ALARM_LEVEL, UPGRADE_RULE_ID,
    UPGRADE_TIME, FAULT_CLEAN_FLAG, ROOT_ANALYSE_TIME, LAST_UPDATE_TIME, EXT_A, EXT_B, EXT_C, TIMESLOT,
    ASPECT_MANAGE_TYPE, ASPECT_MANAGE_SUBTYPE, SYSTEM_ID, SYSTEM_NAME, BACKBONE_ID, BACKBONE_NAME, COMFIRMER_SN,
    COMFIRM_CAUSE, CLR_COMFIRMER, CLEAR_SN, CLEAR_CAUSE, NE_CLEAR_TIME, EMS_CLEAR_TIME, COLLECTOR_CLEAR_TIME,
    SYS_CLEAR_TIME, MASK_FLAG, MOI_ID, MOI_NAME)
  VALUES (v, i_TN_DOMAIN_ID, i_CIRCUIT_ID, i_CIRCUIT_NAME, i_PROT_CIRCUIT_ID, i_PROT_CIRCUIT_NAME,
    i_CIRCUIT_LEVEL, i_CIRCUIT_BANDWIDTH, i_CLIENT_SN, i_CLIENT_ID, i_CLIENT_LEVEL, i_CLIENT_NAME, i_END_CLIENT_ID,
    i_END_CLIENT_SN, i_END_CLIENT_LEVEL, i_END_CLIENT_NAME, i_UP_ST_CLIENT_ID, i_UP_END_CLIENT_ID, i_ASPECT_TYPE,
    i_NOTICE_TYPE, i_ALARM_TYPE, i_OBJ_TYPE, i_OBJECT_ID, i_OBJECT_NAME, i_VD_OBJECT_NAME, i_BANDWIDTH_ID, i_NE_EQ_ID,
    i_NE_EQ_NAME, i_VD_NE_EQ_NAME, i_EMS_ID, i_VD_EMS_NAME, i_USER_EMS_NAME, i_COLLECTOR_NAME, i_REGION_ID,
    i_REGION_NAME, i_BUILDING_ID, i_BUILDING_NAME, i_ROOM_ID, i_ROOM_NAME, i_NE_ALARM_TIME, i_EMS_ALARM_TIME,
    i_COLLECT_TIME, COALESCE(i_SYSTEM_TIME, NOW()), i_ALARM_LEVEL, i_PROB_CAUSE, i_SYS_PROB_CAUSE_ID, i_SYS_PROB_CAUSE,
    i_DETAIL_CAUSE, i_ADD_INFO, i_SYNC_FLAG, i_DATA_SRC, i_REMARK, i_COMFIRM_FLAG, i_COMFIRMER, i_COMFIRM_TIME,
    i_VD_ALARM_ID, i_EVENT_ID, i_EXIST_SCHEME, i_FAULT_BREAK, i_FAULT_NUM, i_FAULT_BILL_CODE, i_PC_ID, i_ALARM_COUNT,
    i_DEV_TYPE, i_FAULT_BILL_STAT, i_COMPRESS_COUNT, i_SUBMIT_COUNT, i_CONFIRM_RULE_ID, i_ROOT_PARA,
    i_INIT_ALARM_LEVEL, i_UPGRADE_RULE_ID, i_UPGRADE_TIME, i_FAULT_CLEAN_FLAG, i_ROOT_ANALYSE_TIME,
    COALESCE(i_LAST_UPDATE_TIME, i_NE_ALARM_TIME), i_EXT_A, i_EXT_B, i_EXT_C, i_TIMESLOT, i_ASPECT_MANAGE_TYPE,
    i_ASPECT_MANAGE_SUBTYPE, i_SYSTEM_ID, i_SYSTEM_NAME, i_BACKBONE_ID, i_BACKBONE_NAME, i_COMFIRMER_SN,
    i_COMFIRM_CAUSE, i_CLR_COMFIRMER, i_CLEAR_SN, i_CLEAR_CAUSE, i_NE_CLEAR_TIME, i_EMS_CLEAR_TIME,
    i_COLLECTOR_CLEAR_TIME, i_SYS_CLEAR_TIME, i_MASK_FLAG, i_MOI_ID, i_MOI_NAME);
  INSERT INTO NT_BASE_ALARM_EXT (ALARM_ID) VALUES (v);
  SET o_rc = 0;
  CALL pReturnAlarm(v, 0);
END//

-- Source messages for long-service alarms (multi-domain): added on add and on clear.
CREATE OR REPLACE PROCEDURE SP_AddSrcMsgForAlarmAdd(OUT o_rc INT, IN i_alarm_id BIGINT)
BEGIN
  INSERT INTO NT_SRC_MSG (MSG_TYPE, ALARM_ID, PC_ID, CIRCUIT_ID)
    SELECT 1, ALARM_ID, PC_ID, CIRCUIT_ID FROM NT_BASE_ALARM WHERE ALARM_ID = i_alarm_id;
  SET o_rc = IF(ROW_COUNT() = 0, 19058, 0);
END//
CREATE OR REPLACE PROCEDURE SP_AddSrcMsgForAlarmClear(OUT o_rc INT, IN i_pc_id BIGINT)
BEGIN
  INSERT INTO NT_SRC_MSG (MSG_TYPE, PC_ID) VALUES (2, i_pc_id);
  SET o_rc = 0;
END//
CREATE OR REPLACE PROCEDURE SP_AddSrcMsgForAlarmClear2(OUT o_rc INT, IN i_pc_id BIGINT, IN i_circuit_id BIGINT)
BEGIN
  INSERT INTO NT_SRC_MSG (MSG_TYPE, PC_ID, CIRCUIT_ID) VALUES (2, i_pc_id, i_circuit_id);
  SET o_rc = 0;
END//

-- SerialAlarmDeal: applies every NT_DEAL_ALARM_LOG row with DEAL_FLAG 0 in order (no clear time:
-- add, or update the current alarm of that PC; clear time: clear it), marks it DEAL_FLAG 1
-- (ABNORMAL_FLAG 1 when a clear finds no alarm) and returns the resulting alarm rows.
CREATE OR REPLACE PROCEDURE SP_BatchDealAlarmLog(OUT o_rc INT)
BEGIN
  DECLARE done INT DEFAULT 0;
  DECLARE l_id, l_pc, v BIGINT;
  DECLARE l_clear DATETIME;
  DECLARE c CURSOR FOR SELECT LOG_ID, PC_ID, COLLECTOR_CLEAR_TIME FROM NT_DEAL_ALARM_LOG WHERE DEAL_FLAG = 0 ORDER BY LOG_ID;
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET done = 1;
  CREATE OR REPLACE TEMPORARY TABLE tmp_batch_ret AS SELECT * FROM NT_BASE_ALARM WHERE 1 = 0;
  OPEN c;
  l: LOOP
    FETCH c INTO l_id, l_pc, l_clear;
    IF done THEN LEAVE l; END IF;
    SET v = (SELECT MAX(ALARM_ID) FROM NT_BASE_ALARM WHERE PC_ID = l_pc);
    IF l_clear IS NULL AND v IS NULL THEN
      CALL pNextIds('NT_BASE_ALARM', 1, v);
      INSERT INTO NT_BASE_ALARM (ALARM_ID, PC_ID, VD_ALARM_ID, OBJ_TYPE, SYS_PROB_CAUSE_ID, ALARM_LEVEL, INIT_ALARM_LEVEL,
        PROB_CAUSE, NE_ALARM_TIME, EMS_ALARM_TIME, COLLECT_TIME, SYSTEM_TIME, ADD_INFO, OBJECT_ID, OBJECT_NAME,
        VD_OBJECT_NAME, NE_EQ_ID, COLLECTOR_NAME, DEV_TYPE, NOTICE_TYPE, EVENT_ID, ALARM_TYPE, TIMESLOT, TN_DOMAIN_ID,
        USER_EMS_NAME, EMS_PROB_CAUSE, EMS_DETAIL_CAUSE, DETAIL_CAUSE, COMPRESS_COUNT, REMARK, ASPECT_MANAGE_TYPE,
        ASPECT_MANAGE_SUBTYPE, EXT_C, CIRCUIT_BANDWIDTH, MASK_FLAG, LAST_UPDATE_TIME)
      SELECT v, PC_ID, VD_ALARM_ID, OBJ_TYPE, SYS_PROB_CAUSE_ID, ALARM_LEVEL, ALARM_LEVEL, PROB_CAUSE, NE_ALARM_TIME,
        EMS_ALARM_TIME, COLLECT_TIME, NOW(), ADD_INFO, OBJECT_ID, OBJECT_NAME, VD_OBJECT_NAME, NE_EQ_ID,
        COLLECTOR_NAME, DEV_TYPE, NOTICE_TYPE, NOTICE_TYPE, ALARM_TYPE, TIMESLOT, TN_DOMAIN_ID, USER_EMS_NAME,
        EMS_PROB_CAUSE, EMS_DETAIL_CAUSE, DETAIL_CAUSE, COMPRESS_COUNT, REMARK, ASPECT_MANAGE_TYPE,
        ASPECT_MANAGE_SUBTYPE, EXT_C, CIRCUIT_BANDWIDTH, MASK_FLAG, NE_ALARM_TIME
      FROM NT_DEAL_ALARM_LOG WHERE LOG_ID = l_id;
      INSERT INTO NT_BASE_ALARM_EXT (ALARM_ID) VALUES (v);
    ELSEIF l_clear IS NULL THEN
      UPDATE NT_BASE_ALARM a JOIN NT_DEAL_ALARM_LOG g ON g.LOG_ID = l_id SET a.PROB_CAUSE = g.PROB_CAUSE,
        a.ALARM_LEVEL = g.ALARM_LEVEL, a.COMPRESS_COUNT = g.COMPRESS_COUNT, a.LAST_UPDATE_TIME = NOW() WHERE a.ALARM_ID = v;
    ELSEIF v IS NOT NULL THEN
      UPDATE NT_BASE_ALARM a JOIN NT_DEAL_ALARM_LOG g ON g.LOG_ID = l_id SET a.NE_CLEAR_TIME = g.NE_CLEAR_TIME,
        a.EMS_CLEAR_TIME = g.EMS_CLEAR_TIME, a.COLLECTOR_CLEAR_TIME = g.COLLECTOR_CLEAR_TIME, a.SYS_CLEAR_TIME = NOW()
      WHERE a.ALARM_ID = v;
    END IF;
    IF v IS NULL THEN
      UPDATE NT_DEAL_ALARM_LOG SET DEAL_FLAG = 1, ABNORMAL_FLAG = 1 WHERE LOG_ID = l_id;
    ELSE
      INSERT INTO tmp_batch_ret SELECT * FROM NT_BASE_ALARM WHERE ALARM_ID = v;
      IF l_clear IS NOT NULL THEN
        REPLACE INTO NT_BASE_HISTORY_ALARM SELECT * FROM NT_BASE_ALARM WHERE ALARM_ID = v;
        DELETE FROM NT_BASE_ALARM WHERE ALARM_ID = v;
      END IF;
      UPDATE NT_DEAL_ALARM_LOG SET DEAL_FLAG = 1 WHERE LOG_ID = l_id;
    END IF;
  END LOOP;
  CLOSE c;
  SET o_rc = 0;
  SELECT * FROM tmp_batch_ret;
  DROP TEMPORARY TABLE tmp_batch_ret;
END//

-- 001 UserAlmdbsync (plain user-database sync): SP_AddCommonAlarm (24 in, OUT new ALARM_ID),
-- SP_AddCommonAlarm2 (status, as SP_AddCommonAlarm with DEV_TYPE second, OUT ALARM_ID),
-- SP_AddTAlarm (status, 30 tAlarm columns), SP_GetIdByObj (status, nMocId, cMoiName, OUT nMoiId).
CREATE OR REPLACE PROCEDURE SP_AddCommonAlarm2(OUT o_rc INT, IN i_ems_name VARCHAR(128), IN i_dev_type INT,
  IN i_domain BIGINT, IN i_notify_type INT, IN i_alarm_type INT, IN i_obj_type INT, IN i_obj_id VARCHAR(128),
  IN i_ne_time DATETIME, IN i_ems_time DATETIME, IN i_collect_time DATETIME, IN i_system_time DATETIME,
  IN i_level INT, IN i_prob_cause TEXT, IN i_ems_prob_cause TEXT, IN i_ems_detail_cause TEXT,
  IN i_detail_cause TEXT, IN i_add_info TEXT, IN i_comfirmer DECIMAL(20), IN i_comfirm_time DATETIME,
  IN i_comfirm_flag INT, IN i_sync_flag INT, IN i_data_src INT, IN i_remark TEXT, IN i_ems_sn VARCHAR(128),
  IN i_collector VARCHAR(128), OUT o_alarm_id BIGINT)
BEGIN
  CALL pNextIds('NT_BASE_ALARM', 1, o_alarm_id);
  INSERT INTO NT_BASE_ALARM (ALARM_ID, USER_EMS_NAME, DEV_TYPE, TN_DOMAIN_ID, NOTICE_TYPE, EVENT_ID, ALARM_TYPE,
    OBJ_TYPE, OBJECT_ID, NE_ALARM_TIME, EMS_ALARM_TIME, COLLECT_TIME, SYSTEM_TIME, ALARM_LEVEL, INIT_ALARM_LEVEL,
    PROB_CAUSE, EMS_PROB_CAUSE, EMS_DETAIL_CAUSE, DETAIL_CAUSE, ADD_INFO, COMFIRMER, COMFIRM_TIME, COMFIRM_FLAG,
    SYNC_FLAG, DATA_SRC, REMARK, VD_ALARM_ID, COLLECTOR_NAME, LAST_UPDATE_TIME)
  VALUES (o_alarm_id, i_ems_name, i_dev_type, i_domain, i_notify_type, i_notify_type, i_alarm_type, i_obj_type,
    i_obj_id, i_ne_time, i_ems_time, i_collect_time, COALESCE(i_system_time, NOW()), i_level, i_level, i_prob_cause,
    i_ems_prob_cause, i_ems_detail_cause, i_detail_cause, i_add_info, i_comfirmer, i_comfirm_time, i_comfirm_flag,
    i_sync_flag, i_data_src, i_remark, i_ems_sn, i_collector, i_ne_time);
  INSERT INTO NT_BASE_ALARM_EXT (ALARM_ID) VALUES (o_alarm_id);
  SET o_rc = 0;
END//
CREATE OR REPLACE PROCEDURE SP_AddCommonAlarm(IN i_ems_name VARCHAR(128), IN i_domain BIGINT, IN i_notify_type INT,
  IN i_alarm_type INT, IN i_obj_type INT, IN i_obj_id VARCHAR(128), IN i_ne_time DATETIME, IN i_ems_time DATETIME,
  IN i_collect_time DATETIME, IN i_system_time DATETIME, IN i_level INT, IN i_prob_cause TEXT,
  IN i_ems_prob_cause TEXT, IN i_ems_detail_cause TEXT, IN i_detail_cause TEXT,
  IN i_add_info TEXT, IN i_comfirmer DECIMAL(20), IN i_comfirm_time DATETIME, IN i_comfirm_flag INT,
  IN i_sync_flag INT, IN i_data_src INT, IN i_remark TEXT, IN i_ems_sn VARCHAR(128),
  IN i_collector VARCHAR(128), OUT o_alarm_id BIGINT)
BEGIN
  DECLARE rc INT;
  CALL SP_AddCommonAlarm2(rc, i_ems_name, NULL, i_domain, i_notify_type, i_alarm_type, i_obj_type, i_obj_id,
    i_ne_time, i_ems_time, i_collect_time, i_system_time, i_level, i_prob_cause, i_ems_prob_cause,
    i_ems_detail_cause, i_detail_cause, i_add_info, i_comfirmer, i_comfirm_time, i_comfirm_flag, i_sync_flag,
    i_data_src, i_remark, i_ems_sn, i_collector, o_alarm_id);
END//
CREATE OR REPLACE PROCEDURE SP_AddTAlarm(OUT o_rc INT, IN i_alarm_id BIGINT, IN i_pc_id BIGINT, IN i_event_type INT,
  IN i_ne_type INT, IN i_event_time BIGINT, IN i_log_time BIGINT, IN i_moc_id INT, IN i_moc_name VARCHAR(255),
  IN i_moi_id VARCHAR(64), IN i_moi_name TEXT, IN i_moi_short VARCHAR(255), IN i_admin_state INT,
  IN i_notification INT, IN i_probable INT, IN i_specific TEXT, IN i_severity INT, IN i_trend INT,
  IN i_backed_up INT, IN i_backup_obj TEXT, IN i_threshold TEXT, IN i_monitored TEXT,
  IN i_repair TEXT, IN i_correlated TEXT, IN i_state_change INT, IN i_add_text TEXT, IN i_add_info_ind INT,
  IN i_nms VARCHAR(128), IN i_orig_severity INT, IN i_occur DATETIME, IN i_sub_type INT)
BEGIN
  INSERT INTO tAlarm VALUES (i_alarm_id, i_pc_id, i_event_type, i_ne_type, i_event_time, i_log_time, i_moc_id,
    i_moc_name, i_moi_name, i_moi_id, i_moi_short, i_admin_state, i_notification, i_probable, i_specific, i_severity,
    i_trend, i_backed_up, i_backup_obj, i_threshold, i_monitored, i_repair, i_correlated, i_state_change,
    i_add_text, i_add_info_ind, i_nms, i_orig_severity, i_sub_type, i_occur);
  SET o_rc = 0;
END//
CREATE OR REPLACE PROCEDURE SP_GetIdByObj(OUT o_rc INT, IN i_moc_id INT, IN i_moi_name TEXT, OUT o_id VARCHAR(64))
BEGIN
  SET o_id = (SELECT nMoiId FROM tPc WHERE nMocId = i_moc_id AND cMoiName = i_moi_name LIMIT 1);
  SET o_rc = IF(o_id IS NULL, 19058, 0);
END//

-- 003 UserAlarmDeal test helpers: the current alarms of a PC; current then cleared alarms.
CREATE OR REPLACE PROCEDURE Sming_Test(OUT o_rc INT, IN i_pc_id BIGINT)
BEGIN
  SET o_rc = 0;
  SELECT * FROM NT_BASE_ALARM WHERE PC_ID = i_pc_id;
END//
CREATE OR REPLACE PROCEDURE Test_getMoreRs()
BEGIN
  SELECT * FROM NT_BASE_ALARM;
  SELECT * FROM NT_BASE_HISTORY_ALARM;
END//

-- 001 NMTools.insert_getPc: writes tAlarm and the tPc of (ALARM_KEY, specific problem), a
-- severity-5 alarm clears that tPc; OUT: alarm id, 1 = ok, pc id, times as text ('null' if none).
CREATE OR REPLACE PROCEDURE p_insert_alarm(OUT o_alarm_id BIGINT, OUT o_ok INT, OUT o_pc_id BIGINT,
  OUT o_last_update VARCHAR(19), OUT o_state INT, OUT o_discharged VARCHAR(19), OUT o_owned INT,
  OUT o_owned_time VARCHAR(19), OUT o_tt_id VARCHAR(64), IN i_event_type INT, IN i_ne_type INT,
  IN i_event_time DATETIME, IN i_mo_class VARCHAR(255), IN i_mo_instance TEXT, IN i_mo_name VARCHAR(255),
  IN i_mo_parent_index INT, IN i_mo_parent_id BIGINT, IN i_probable INT, IN i_specific TEXT,
  IN i_severity INT, IN i_trend INT, IN i_backed_up INT, IN i_backup_obj TEXT, IN i_threshold TEXT,
  IN i_monitored TEXT, IN i_repair TEXT, IN i_correlated TEXT, IN i_state_change INT, IN i_add_text TEXT,
  IN i_add_info_ind INT, IN i_alarm_key VARCHAR(64))
BEGIN
  DECLARE ms BIGINT DEFAULT UNIX_TIMESTAMP(i_event_time) * 1000;
  CALL pNextIds('tSeqAlarm', 1, o_alarm_id);
  SET o_pc_id = (SELECT MAX(Pc_Id) FROM tPc WHERE nMoiId = i_alarm_key AND Specific_Problems = i_specific AND State = 1);
  IF o_pc_id IS NULL AND i_severity <> 5 THEN
    SET o_pc_id = o_alarm_id;
    INSERT INTO tPc (Pc_Id, Current_Alarm_Id, Event_Type, Ne_Type, cMocSourceName, cMoiName, cMoiShortName, nMoiId,
      Probable_Cause, Specific_Problems, Perceived_Severity, Orig_Severity, Inms_Severity, Last_Update_Time, State,
      dOccurDate)
    VALUES (o_pc_id, o_alarm_id, i_event_type, i_ne_type, i_mo_class, i_mo_instance, i_mo_name, i_alarm_key,
      i_probable, i_specific, i_severity, i_severity, i_severity, ms, 1, i_event_time);
  ELSEIF i_severity <> 5 THEN
    UPDATE tPc SET Current_Alarm_Id = o_alarm_id, Perceived_Severity = i_severity, Last_Update_Time = ms,
      nCompressCount = nCompressCount + 1 WHERE Pc_Id = o_pc_id;
  ELSE
    UPDATE tPc SET Current_Alarm_Id = o_alarm_id, Perceived_Severity = 5, State = 2, Discharged_Time = ms,
      Last_Update_Time = ms WHERE Pc_Id = o_pc_id;
  END IF;
  INSERT INTO tAlarm (Alarm_Id, Pc_Id, Event_Type, Ne_Type, Event_Time, Log_Time, cMocSourceName, cMoiName, nMoiId,
    cMoiShortName, Probable_Cause, Specific_Problems, Perceived_Severity, Trend_Indication, Backed_Up_Status,
    Back_Up_Object, Threshold_Info, Monitored_Attributes, Proposed_Repair_Actions, Correlated_Notifications,
    State_Change_Definitions_Ind, Additional_Text, Additional_Info_Ind, Orig_Severity, dOccurDate)
  VALUES (o_alarm_id, o_pc_id, i_event_type, i_ne_type, ms, UNIX_TIMESTAMP() * 1000, i_mo_class, i_mo_instance,
    i_alarm_key, i_mo_name, i_probable, i_specific, i_severity, i_trend, i_backed_up, i_backup_obj, i_threshold,
    i_monitored, i_repair, i_correlated, i_state_change, i_add_text, i_add_info_ind, i_severity, i_event_time);
  SELECT COALESCE(DATE_FORMAT(FROM_UNIXTIME(Last_Update_Time / 1000), '%Y-%m-%d %H:%i:%s'), 'null'), State,
    COALESCE(DATE_FORMAT(FROM_UNIXTIME(Discharged_Time / 1000), '%Y-%m-%d %H:%i:%s'), 'null'), COALESCE(IsOwned, 0),
    COALESCE(DATE_FORMAT(FROM_UNIXTIME(Owned_Time / 1000), '%Y-%m-%d %H:%i:%s'), 'null'), Tt_Id
  INTO o_last_update, o_state, o_discharged, o_owned, o_owned_time, o_tt_id FROM tPc WHERE Pc_Id = o_pc_id;
  SET o_ok = IF(o_pc_id IS NULL, 0, 1);
END//

DELIMITER ;
